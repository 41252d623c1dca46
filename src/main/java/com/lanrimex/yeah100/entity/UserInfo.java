/*
 * Plain container that GSON fills with one user's profile: ids, names, contact details, login and
 * modification times, class and last role. Every field is a String and may stay null if the source
 * omits it.
 */
package com.lanrimex.yeah100.entity;

/**
 * 存储用户数据的实体类，此实体类取自 GSON 传值。
 *
 */
public class UserInfo {

    /**
     * 用户 ID
     */
    public String id;
    /**
     * 用户名
     */
    public String name;
    /**
     * 昵称
     */
    public String nickName;
    /**
     * 签名
     */
    public String motto;
    /**
     * 头像 ID
     */
    public String photoId;
    /**
     * 电话号码
     */
    public String phoneNo;
    /**
     * 邮箱
     */
    public String email;
    public String phoneZone;
    /**
     * 上次登录时间
     */
    public String lastLoginOn;
    /**
     * 上次修改时间
     */
    public String lastModifiedOn;
    /**
     * 班级 ID
     */
    public String classId;
    /**
     * 班级名
     */
    public String className;
    /**
     * 上次角色
     */
    public String lastRole;

    /**
     * Lists every field except phoneZone, so that field never shows up in logged output.
     */
    @Override
    public String toString() {
        return "UserInfo [id=" + id + ", name=" + name + ", nickName=" + nickName + ", motto=" + motto + ", photoId=" + photoId + ", phoneNo=" + phoneNo + ", email=" + email + ", lastLoginOn=" + lastLoginOn + ", lastModifiedOn=" + lastModifiedOn + ", classId=" + classId + ", className=" + className + ", lastRole=" + lastRole + "]";
    }
}
