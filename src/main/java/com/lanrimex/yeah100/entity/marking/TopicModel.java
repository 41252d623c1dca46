/*
 * Wraps a Topic with edit and add flags, both starting false and changed only through their
 * setters; nothing here ties the flags to the wrapped Topic.
 */
package com.lanrimex.yeah100.entity.marking;

public class TopicModel {
    private Topic topic;
    private boolean isEdit = false;
    private boolean isAdd = false;

    public boolean isAdd() {
        return isAdd;
    }

    public void setIsAdd(boolean add) {
        isAdd = add;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setIsEdit(boolean edit) {
        isEdit = edit;
    }
}
