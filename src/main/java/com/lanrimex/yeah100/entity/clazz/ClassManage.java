/*
 * Serializable class record used both for roster classes and for classes attached to an exam,
 * where rosterClassId links back to the roster class. It carries naming, sharing and image data, a
 * size count and the full student list. Almost every field has a setter, and classNo and
 * createTime are write-only in this class.
 */
package com.lanrimex.yeah100.entity.clazz;

import com.lanrimex.yeah100.entity.marking.Student;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 班级实体类。上传前把不需要的字段置为 null，Gson 就不会输出它们。
 */
public class ClassManage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 班级id
     */
    private String id;

    /**
     * 花名册班级id（考试中的班级指向的原班级）
     */
    private String rosterClassId;

    /**
     * 班级名称
     */
    private String name;

    /**
     * 班级号
     */
    private String classNo;

    /**
     * 共享号
     */
    private String sharingNo;

    /**
     * 班级图片（二维码）地址
     */
    private String imagePath;

    /**
     * 创建时间
     */
    private String createTime;

    /**
     * 学生人数
     */
    private Integer size;

    /**
     * 学生列表
     */
    private ArrayList<Student> students;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRosterClassId() {
        return rosterClassId;
    }

    public void setRosterClassId(String rosterClassId) {
        this.rosterClassId = rosterClassId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setClassNo(String classNo) {
        this.classNo = classNo;
    }

    public String getSharingNo() {
        return sharingNo;
    }

    public void setSharingNo(String sharingNo) {
        this.sharingNo = sharingNo;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Size is a boxed Integer stored on its own, so it can differ from the student list's length
     * unless code keeps the two in step.
     */
    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    /**
     * Returns the stored ArrayList itself, so caller edits change this class's students; null when
     * never set.
     */
    public ArrayList<Student> getStudents() {
        return students;
    }

    /**
     * Keeps the passed list, not a copy; later changes to that list show up here and in any
     * serialized copy made afterward.
     */
    public void setStudents(ArrayList<Student> students) {
        this.students = students;
    }
}
