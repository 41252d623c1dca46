/*
 * Database row for a student, mapped through xUtils annotations whose column names come from
 * DBConstant. The class link is a foreign-key field, so the row stores the class id of the
 * ClassesEntity it holds. Only setters are declared, so values are written here and read back
 * through the database layer.
 */
package com.lanrimex.yeah100.db.entity;

import com.lanrimex.yeah100.db.base.DBConstant;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 学生
 *
 */
@Table(name = "student")
public class StudentEntity implements Serializable, DBConstant {

    private static final long serialVersionUID = 1L;

    //学生ID
    @Id(column = STUDENT_ID)
    private int studentId;

    //姓名
    @Column(column = STUDENT_NAME)
    private String studentName;

    //学号
    @Column(column = STUDENT_NO)
    private String studentNo;

    //性别
    @Column(column = STUDENT_SEX, defaultValue = "0")
    private int sex;

    //备注
    @Column(column = STUDENT_REMARK)
    private String remark;

    //所属班级
    @Foreign(column = CLASS_ID, foreign = CLASS_ID)
    private ClassesEntity classes;

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public void setStudentNo(String studentNo) {
        this.studentNo = studentNo;
    }

    /**
     * Sex is an int whose column default is 0 when nothing else is stored.
     */
    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The linked class supplies the CLASS_ID value used as this row's foreign key.
     */
    public void setClasses(ClassesEntity classes) {
        this.classes = classes;
    }
}
