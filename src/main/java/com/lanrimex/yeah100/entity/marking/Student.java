/*
 * Serializable roster member that also carries marking data: identity and contact details, answer
 * status, a card-read flag, the StudentAnswer, a last modified time and a local upload status.
 * copyValue moves only the roster fields from another student, leaving id, status, card flag,
 * answer, time and upload status untouched, while deepCopy clones everything including the answer.
 * Together they let code edit a deep copy and then write the roster edits back onto the live
 * object.
 */
package com.lanrimex.yeah100.entity.marking;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 学生(班级花名册中的成员，阅卷时带有该生的答案)
 */
public class Student implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 学生id
     */
    private String id;
    /**
     * 姓名
     */
    private String name;
    /**
     * 学号
     */
    private String number;
    /**
     * 性别(M、F，未填为N)
     */
    private String sex;
    /**
     * 关联的用户名
     */
    private String userName;
    /**
     * 邮箱
     */
    private String email;
    /**
     * 手机号
     */
    private String phoneNo;
    /**
     * 答题状态({@link com.lanrimex.yeah100.utils.constant.StudentStatus} text)
     */
    private String status;
    /**
     * 是否读过答题卡("1" 为已读)
     */
    private String isReadCard;
    /**
     * 学生答案
     */
    private StudentAnswer answer;
    /**
     * 答案最后修改时间
     */
    private String lastModifiedTime;
    /**
     * 上传状态(本地使用：1、2 待上传，3 上传失败，null 无需上传)
     */
    private Integer uploadStatus;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsReadCard() {
        return isReadCard;
    }

    public void setIsReadCard(String isReadCard) {
        this.isReadCard = isReadCard;
    }

    public StudentAnswer getAnswer() {
        return answer;
    }

    public void setAnswer(StudentAnswer answer) {
        this.answer = answer;
    }

    /**
     * Last modified time is write-only in this class; it still travels with serialization and
     * deepCopy.
     */
    public void setLastModifiedTime(String lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    /**
     * May return null, so unboxing to int without a check throws NullPointerException.
     */
    public Integer getUploadStatus() {
        return uploadStatus;
    }

    /**
     * Takes a primitive int but stores a boxed Integer, so this setter can never put the field
     * back to null.
     */
    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    /**
     * 把编辑后的花名册信息(姓名、学号、性别、用户名、邮箱、手机)复制到本对象，id与答案不变
     */
    public void copyValue(Student student) {
        // Reads the other student's private fields directly, which Java allows within the same
        // class; a null argument throws NullPointerException here before anything is copied.
        this.name = student.name;
        this.number = student.number;
        this.sex = student.sex;
        this.userName = student.userName;
        this.email = student.email;
        this.phoneNo = student.phoneNo;
    }

    /**
     * 深拷贝(序列化后再读回)，包括答案
     */
    public Student deepCopy() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // Serializes the answer together with the student, so StudentAnswer and everything it
            // holds must be serializable or writeObject throws NotSerializableException.
            oos.writeObject(this);
            // Closing flushes buffered data into the byte array before it is read back.
            oos.close();
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            return (Student) ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Checked failures become an unchecked IllegalStateException, so callers need no try
            // block.
            throw new IllegalStateException(e);
        }
    }
}
