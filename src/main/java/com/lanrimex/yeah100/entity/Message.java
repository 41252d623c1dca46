package com.lanrimex.yeah100.entity;

import com.lanrimex.yeah100.db.base.DBConstant;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 消息实体类。
 */

@Table(name = "message")
public class Message implements DBConstant {
    /**
     * 消息的id
     */
    @Id(column = "messageId")
    public int messageId;

    /**
     * 消息的类型
     */
    @Column(column = "type")
    public String type = "";                // 消息的类型
    /**
     * 消息的子类型
     */
    public String subType = "";             // 消息的子类型
    /**
     * 消息的内容
     */
    @Column(column = "text")
    public String text;                     // 消息的内容
    /**
     * 消息的描述
     */
    @Column(column = "description")
    public String description;              // 备注信息
    /**
     * 信息发生的日期
     */
    @Column(column = "date")
    public String date;                     // 信息发生的日期
    /**
     * 消息是否已读	0：未读，1：已读
     */
    @Column(column = "messageRead")
    public String messageRead;              // 消息是否已读	0：未读，1：已读
    /**
     * 是否需要处理
     */
    @Column(column = "id")
    @NotNull
    public String id;                       // 是否需要处理
    /**
     * 对象的id
     */
    @Column(column = "objectId")
    public String objectId;                 // 对象的id
    /**
     * 用户id
     */
    @Column(column = "user_id")
    @NotNull
    public String userId;

    /**
     * 无参构造函数，什么也不做。
     */
    public Message() {

    }
}
