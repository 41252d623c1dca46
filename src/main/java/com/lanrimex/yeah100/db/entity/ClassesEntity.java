/*
 * Table-mapped class record for the xUtils database layer, with its id and name columns named by
 * constants from DBConstant.
 */
package com.lanrimex.yeah100.db.entity;

import com.lanrimex.yeah100.db.base.DBConstant;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 班级
 *
 */
@Table(name = "classes")
public class ClassesEntity implements Serializable, DBConstant {

    /**
     * Fixed serialization version; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    //班级ID
    @Id(column = CLASS_ID)
    private int classId;

    //班级名称
    @Column(column = CLASS_NAME)
    private String className;
}
