/*
 * Friend entry with id, user name, nickname and status string, plus a name-only constructor for
 * placeholder entries.
 */
package com.lanrimex.yeah100.entity;

/**
 * 好友（错题本共享对象）。
 */
public class Friend {

    /**
     * 好友用户id
     */
    private String id;

    /**
     * 用户名
     */
    private String name;

    /**
     * 昵称（与 NewFriend 同一好友列表 friendInfos 中的 nickName）
     */
    private String nickName;

    /**
     * 好友状态，"0"：已是好友
     */
    private String status;

    public Friend() {
    }

    /**
     * 只有名称的占位项（如“未选择”），id 为 null。
     */
    public Friend(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the nickName field; the class has no setter for it.
     */
    public String getNickNname() {
        return nickName;
    }

    public String getStatus() {
        return status;
    }
}
