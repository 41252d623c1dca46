/*
 * Database row for a question type name defined by a user, mapped by xUtils annotations to the
 * customized_topic_type table and tied to its owner through the user name column.
 */
package com.lanrimex.yeah100.db.entity;

import com.lanrimex.yeah100.db.base.DBConstant;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 用户自定义的题目类型名称
 *
 */
@Table(name = "customized_topic_type")
public class CustomizedTopicTypeEntity implements DBConstant {

    //ID
    @Id(column = CUSTOMIZED_TOPIC_TYPE_ID)
    private int id;

    //题目类型名称
    @Column(column = CUSTOMIZED_TOPIC_TYPE_NAME)
    private String typeName;

    //所属用户
    @Column(column = USER_NAME)
    private String userName;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * No getter exists for the owner, so this setter is the class's only way to fill the user name
     * column.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }
}
