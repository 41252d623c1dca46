/*
 * Reads Message rows through the xUtils DbUtils handle inherited from MyDBUtil. Each query matches
 * only rows whose user_id column equals the static Yeah100.userId, so results depend on that value
 * being set before a call. Every method catches DbException, prints the stack trace and returns
 * null instead of a result. Callers must therefore read null as a failed query, and for the
 * single-row lookup also as no match.
 */
package com.lanrimex.yeah100.db;

import android.content.Context;

import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.entity.Message;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 消息DB
 *
 */
public class MessageDB extends MyDBUtil {

    public MessageDB(Context context) {
        super(context);
    }

    /**
     * 获取消息
     * @param serviceId 消息服务端ID
     */
    public Message getMessageByServiceId(String serviceId){
        Message message = null;
        try {
            // The service id is matched against the column named "id", and findFirst gives null
            // when no row matches.
            message = (Message) dbUtils.findFirst(Selector.from(Message.class)
                            .where(MESSAGE_SERVICE_ID,"=",serviceId)
                            .and(USER_ID,"=", Yeah100.userId)
            );
        } catch (DbException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * 获取所有消息
     */
    public List<Message> getMessdageAll(){
        List<Message> messageList = null;
        try {
            // The true flag of Selector.orderBy sorts by messageId in descending order.
            messageList = dbUtils.findAll(Selector.from(Message.class)
                    .where(USER_ID, "=", Yeah100.userId)
                    .orderBy(MESSAGE_ID, true)
            );
        } catch (DbException e) {
            e.printStackTrace();
        }
        return messageList;
    }

    /**
     * 查找好友未读消息
     */
    public List<Message> getFriendMessage(){
        List<Message> messageList = null;
        try {
            // The type "2" and the messageRead "0" are compared as strings against the stored
            // columns, and the list keeps the same descending messageId order.
            messageList = dbUtils.findAll(Selector.from(Message.class)
                    .where(USER_ID,  "=", Yeah100.userId)
                    .and(MESSAGE_TYPE, "=", "2")
                    .and(MESSAGE_READ, "=", "0")
                    .orderBy(MESSAGE_ID,true)
            );
        } catch (DbException e) {
            e.printStackTrace();
        }
        return messageList;
    }

    /**
     * 限制查找消息
     * @param offset 起始位置
     * @param limit 查询条数
     */
    public List<Message> getMessagesLimit(int offset,int limit){
        List<Message> messageList = null;
        try {
            // Offset is applied before limit on the same descending order, so offset 20 with limit
            // 10 returns the 21st to 30th rows by descending messageId.
            messageList = dbUtils.findAll(Selector.from(Message.class)
                    .where(USER_ID,  "=", Yeah100.userId)
                    .orderBy(MESSAGE_ID,true)
                    .offset(offset)
                    .limit(limit)
            );
        } catch (DbException e) {
            e.printStackTrace();
        }
        return messageList;
    }
}
