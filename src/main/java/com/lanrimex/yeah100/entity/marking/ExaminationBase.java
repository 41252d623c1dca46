/*
 * Serializable exam header: name, subject, date, classes, shared teachers and a numeric
 * last-modified time. Shared teachers come in two forms, Teacher objects in one field and plain
 * user ids in another, so reading and writing code use different lists. deepCopy produces an
 * independent copy of the whole graph, including classes and their students, so later edits to the
 * original do not touch the copy.
 */
package com.lanrimex.yeah100.entity.marking;

import com.lanrimex.yeah100.entity.clazz.ClassManage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 考试基本信息(创建、修改考试时上传，服务器 "examination" 对象)
 */
public class ExaminationBase implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 考试id(从服务器取回，修改时原样带回)
     */
    private String id;
    /**
     * 考试名称
     */
    private String name;
    /**
     * 科目
     */
    private String subject;
    /**
     * 考试时间(yyyy-MM-dd HH:mm:ss)
     */
    private String date;
    /**
     * 参加考试的班级
     */
    private ArrayList<ClassManage> classes;
    /**
     * 共享的老师(取回时使用)
     */
    private List<Teacher> teacherUsers;
    /**
     * 共享老师的用户id(上传时使用)
     */
    private ArrayList<String> userIds;
    /**
     * 最后修改时间
     */
    private long lastModifiedTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<ClassManage> getClasses() {
        return classes;
    }

    public void setClasses(ArrayList<ClassManage> classes) {
        this.classes = classes;
    }

    public List<Teacher> getTeacherUsers() {
        return teacherUsers;
    }

    public void setTeacherUsers(List<Teacher> teacherUsers) {
        this.teacherUsers = teacherUsers;
    }

    public ArrayList<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(ArrayList<String> userIds) {
        this.userIds = userIds;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    /**
     * Stored as a long here, unlike the string time in Examination, so values must be converted
     * when moving between the two.
     */
    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    /**
     * 深拷贝(序列化后再读回)，用作修改前的备份
     */
    public ExaminationBase deepCopy() {
        // Writes the whole object graph to an in-memory buffer and reads it back; every object
        // reachable from this one, including each class, student and teacher, must implement
        // Serializable or writeObject throws.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(this);
            // Closing flushes the stream, so the byte array holds the complete object before it is
            // read back.
            oos.close();
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            return (ExaminationBase) ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Both checked failures become an unchecked IllegalStateException, so callers need no
            // try block, but a non-serializable member surfaces as a runtime exception.
            throw new IllegalStateException(e);
        }
    }
}
