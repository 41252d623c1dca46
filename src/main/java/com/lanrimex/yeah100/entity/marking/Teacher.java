/*
 * Holds one teacher that an exam is shared with, as a serializable bean. Its four string fields
 * are read and written only through plain getters and setters with no checks, so any of them can
 * be null.
 */
package com.lanrimex.yeah100.entity.marking;

import java.io.Serializable;

/**
 * 老师(考试共享给的老师)
 */
public class Teacher implements Serializable {

    /**
     * Fixed serialization version; changing it makes earlier serialized Teacher data fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 用户id
     */
    private String userId;
    /**
     * 用户名
     */
    private String userName;
    /**
     * 昵称
     */
    private String nickName;
    /**
     * 头像图片id
     */
    private String imageId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }
}
