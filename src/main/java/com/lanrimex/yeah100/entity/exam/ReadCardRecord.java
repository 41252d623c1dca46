/*
 * Result of one card read: the message text and its RecordType. Both sit behind plain getters and
 * setters that do no checks, and both stay null until set.
 */
package com.lanrimex.yeah100.entity.exam;

import com.lanrimex.yeah100.utils.constant.RecordType;

/**
 * 读卡结果
 * <p/>
 *
 */
public class ReadCardRecord {

    /**
     * 读取结果
     */
    private String msg;

    /**
     * 读取类型
     */
    private RecordType recordType;

    /**
     * 获取 读取结果
     */
    public String getMsg() {
        return msg;
    }

    /**
     * 设置 读取结果
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * 获取 读取类型
     */
    public RecordType getRecordType() {
        return recordType;
    }

    /**
     * 设置 读取类型
     */
    public void setRecordType(RecordType recordType) {
        this.recordType = recordType;
    }

}
