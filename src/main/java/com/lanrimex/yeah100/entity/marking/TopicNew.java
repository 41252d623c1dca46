/*
 * Describes one topic node, such as a multiple-choice section, whose key fields are tagged with
 * the TreeNode annotations. Those annotations are retained at run time and allowed only on fields,
 * so reflective code can find the id, parent id, type, name, number range and points without
 * relying on field names. Fields are read and written through plain getters and setters, and the
 * full constructor fills every field except topicId.
 */
package com.lanrimex.yeah100.entity.marking;

import com.lanrimex.yeah100.entity.annotation.TreeNodeBeginNo;
import com.lanrimex.yeah100.entity.annotation.TreeNodeEndNo;
import com.lanrimex.yeah100.entity.annotation.TreeNodeId;
import com.lanrimex.yeah100.entity.annotation.TreeNodePid;
import com.lanrimex.yeah100.entity.annotation.TreeNodePoint;
import com.lanrimex.yeah100.entity.annotation.TreeNodeTopicName;
import com.lanrimex.yeah100.entity.annotation.TreeNodeTotalPoint;
import com.lanrimex.yeah100.entity.annotation.TreeNodeType;

import java.io.Serializable;

/**
 * 题实体类 ex:选择（一）
 */
public class TopicNew implements Serializable {
    /**
     * Unless setpId or the full constructor replaces it, a node keeps "-1", which marks it as
     * having no parent.
     */
    @TreeNodePid
    private String pId = "-1";// 父节点id，默认为-1
    @TreeNodeId
    private String id;// 唯一id
    /**
     * Has no TreeNode annotation and is not set by the full constructor, so it stays null unless
     * setTopicId is called.
     */
    private String topicId;
    /**
     * Like topicPartPoint, carries no TreeNode annotation, so a scan for those annotations will
     * not find it.
     */
    private int isComposition;
    @TreeNodeTotalPoint
    private int totalPoint;// 题目总分
    @TreeNodeType
    private int topicType;// 题目类型
    private int topicPartPoint;// 部分得分
    @TreeNodeBeginNo
    private int topicBegin;// 题目起始编号
    @TreeNodeEndNo
    private int topicEnd;// 题目结束编号
    @TreeNodePoint
    private int topicPoint;// 题目单个点数
    @TreeNodeTopicName
    private String topicName;// 题目名称

    /**
     * Leaves pId at "-1", the other string fields null and all int fields zero.
     */
    public TopicNew() {}

    /**
     * Stores each argument as given with no range checks, so topicBegin may exceed topicEnd; id
     * comes before pId here, the reverse of the field order.
     */
    public TopicNew(String id, String pId, int isComposition, int totalPoint, int topicType, int topicPartPoint, int topicBegin, int topicEnd, int topicPoint, String topicName) {
        this.id = id;
        this.pId = pId;
        this.isComposition = isComposition;
        this.totalPoint = totalPoint;
        this.topicType = topicType;
        this.topicPartPoint = topicPartPoint;
        this.topicBegin = topicBegin;
        this.topicEnd = topicEnd;
        this.topicPoint = topicPoint;
        this.topicName = topicName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public int getIsComposition() {
        return isComposition;
    }

    public void setIsComposition(int isComposition) {
        this.isComposition = isComposition;
    }

    public int getTotalPoint() {
        return totalPoint;
    }

    public void setTotalPoint(int totalPoint) {
        this.totalPoint = totalPoint;
    }

    public int getTopicType() {
        return topicType;
    }

    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }

    public int getTopicPartPoint() {
        return topicPartPoint;
    }

    public void setTopicPartPoint(int topicPartPoint) {
        this.topicPartPoint = topicPartPoint;
    }

    public int getTopicBegin() {
        return topicBegin;
    }

    public void setTopicBegin(int topicBegin) {
        this.topicBegin = topicBegin;
    }

    public int getTopicEnd() {
        return topicEnd;
    }

    public void setTopicEnd(int topicEnd) {
        this.topicEnd = topicEnd;
    }

    public int getTopicPoint() {
        return topicPoint;
    }

    public void setTopicPoint(int topicPoint) {
        this.topicPoint = topicPoint;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }
}
