/*
 * Holds one answer-card scanning record as a message string and a RecordType; both start null and
 * are set only through their setters.
 */
package com.lanrimex.yeah100.entity.marking;

import com.lanrimex.yeah100.utils.constant.RecordType;

/**
 * 扫描答题卡记录类
 */
public class ReadCardRecord {
    private String msg;// 消息
    private RecordType recordType;// 类型

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public RecordType getRecordType() {
        return recordType;
    }

    public void setRecordType(RecordType recordType) {
        this.recordType = recordType;
    }
}
