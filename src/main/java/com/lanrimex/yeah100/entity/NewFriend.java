/*
 * Serializable user record carrying id, names, avatar image id, motto, role and a friend status
 * string. Nickname and status are the only fields with setters, so they are the values code
 * updates in place.
 */
package com.lanrimex.yeah100.entity;

import java.io.Serializable;

/**
 * 用户搜索结果/好友及好友申请。
 */
public class NewFriend implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 用户id
     */
    private String id;

    /**
     * 用户名
     */
    private String name;

    /**
     * 昵称
     */
    private String nickName;

    /**
     * 头像图片id
     */
    private String imageId;

    /**
     * 个性签名
     */
    private String motto;

    /**
     * 角色（RoleEnum.name）
     */
    private String role;

    /**
     * 好友状态（"0"、"1"、"3" 等）
     */
    private String status;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getImageId() {
        return imageId;
    }

    public String getMotto() {
        return motto;
    }

    public String getRole() {
        return role;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Status is a string code, so comparisons must use equals against the text rather than a
     * number.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
