package com.lanrimex.yeah100.db.entity;

import com.lanrimex.yeah100.db.base.DBConstant;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 班级考试 ->多对多 关系表
 *
 */
@Table(name = "classes_exam_relation")
public class ClassesExamRelation implements DBConstant{

    //ID
    @Id(column = RELATION_ID)
    private int relationId;

    //班级
    @Foreign(column = CLASS_ID,foreign = CLASS_ID)
    public ClassesEntity classesEntity;

    //考试
    @Foreign(column = EXAM_ID,foreign = EXAM_ID)
    public ExamEntity examEntity;
}
