/*
 * Wraps a NewFriend, which starts as null, with a checked flag and a friend-exists flag; both
 * flags default to false, and getNewFriend returns null until setNewFriend is called.
 */
package com.lanrimex.yeah100.entity;

public class UserInfoModel {
    private boolean isChecked;
    private boolean isExist;// 是否是好友
    private NewFriend newFriend = null;

    public NewFriend getNewFriend() {
        return newFriend;
    }

    public void setNewFriend(NewFriend newFriend) {
        this.newFriend = newFriend;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isExist() {
        return isExist;
    }

    public void setExist(boolean exist) {
        isExist = exist;
    }
}
