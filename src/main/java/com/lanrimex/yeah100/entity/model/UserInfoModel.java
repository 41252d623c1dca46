package com.lanrimex.yeah100.entity.model;

import com.lanrimex.yeah100.entity.NewFriend;

/**
 * 带选中和存在状态的好友信息实体类。
 */
public class UserInfoModel {

    /**
     * 是否选中
     */
    private boolean isChecked;

    /**
     * 是否存在
     */
    private boolean isExist;

    /**
     * 好友对象
     */
    private NewFriend newFriend = null;

    /**
     * Null until setNewFriend is called, so check before reading friend fields.
     */
    public NewFriend getNewFriend() {
        return newFriend;
    }

    public void setNewFriend(NewFriend newFriend) {
        this.newFriend = newFriend;
    }

    /**
     * @return the isChecked
     */
    public boolean isChecked() {
        // Both flags start false; a new model is unchecked and not marked as existing.
        return isChecked;
    }

    /**
     * @param isChecked the isChecked to set
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * @return the isExist
     */
    public boolean isExist() {
        return isExist;
    }

    /**
     * @param isExist the isExist to set
     */
    public void setExist(boolean isExist) {
        this.isExist = isExist;
    }

}
