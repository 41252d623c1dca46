/*
 * Carries the statistics for one objective sub-question: its question id, sequence number,
 * standard answer and a student answer, a count for each of up to eight answer options, the number
 * answering correctly, and a failure rate. Every member is a plain field with a getter and setter,
 * and nothing here computes or checks one value against another, so whoever fills an instance must
 * keep the counts and failureRate consistent.
 */
package com.lanrimex.yeah100.entity.statistics;

import java.io.Serializable;

/**
 * 班级小题统计
 */
public class ObjectiveTopic implements Serializable {
	/**
	 * A fixed serialVersionUID lets Java serialization keep accepting stored or sent instances
	 * after recompiles, as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String questionID;
	private String sequenceNo;//小题题号
	private String standardAnswer;//标准答案
	private String studentAnswer;
	/**
	 * Option counts are boxed Integers, so an option never set stays null rather than 0, and
	 * unboxing one in arithmetic without a null check throws NullPointerException.
	 */
	private Integer subTotalOption1;//A项
	private Integer subTotalOption2;//B项
	private Integer subTotalOption3;//C项
	private Integer subTotalOption4;//D项
	private Integer subTotalOption5;//E项
	/**
	 * Options six to eight follow the same pattern as the five above.
	 */
	private Integer subTotalOption6;
	private Integer subTotalOption7;
	private Integer subTotalOption8;
	private Integer subTotalCorrect;// 该小题正确人数
	/**
	 * Primitive double, so it reads 0.0 until set and is never null, unlike the Integer counts.
	 */
	private double failureRate;//该小题失误率

	public String getQuestionID() {
		return questionID;
	}
	public void setQuestionID(String questionID) {
		this.questionID = questionID;
	}
	public String getSequenceNo() {
		return sequenceNo;
	}
	public void setSequenceNo(String sequenceNo) {
		this.sequenceNo = sequenceNo;
	}
	public String getStandardAnswer() {
		return standardAnswer;
	}
	public void setStandardAnswer(String standardAnswer) {
		this.standardAnswer = standardAnswer;
	}
	public String getStudentAnswer() {
		return studentAnswer;
	}
	public void setStudentAnswer(String studentAnswer) {
		this.studentAnswer = studentAnswer;
	}
	public Integer getSubTotalOption1() {
		return subTotalOption1;
	}
	public void setSubTotalOption1(Integer subTotalOption1) {
		this.subTotalOption1 = subTotalOption1;
	}
	public Integer getSubTotalOption2() {
		return subTotalOption2;
	}
	public void setSubTotalOption2(Integer subTotalOption2) {
		this.subTotalOption2 = subTotalOption2;
	}
	public Integer getSubTotalOption3() {
		return subTotalOption3;
	}
	public void setSubTotalOption3(Integer subTotalOption3) {
		this.subTotalOption3 = subTotalOption3;
	}
	public Integer getSubTotalOption4() {
		return subTotalOption4;
	}
	public void setSubTotalOption4(Integer subTotalOption4) {
		this.subTotalOption4 = subTotalOption4;
	}
	public Integer getSubTotalOption5() {
		return subTotalOption5;
	}
	public void setSubTotalOption5(Integer subTotalOption5) {
		this.subTotalOption5 = subTotalOption5;
	}
	public Integer getSubTotalOption6() {
		return subTotalOption6;
	}
	public void setSubTotalOption6(Integer subTotalOption6) {
		this.subTotalOption6 = subTotalOption6;
	}
	public Integer getSubTotalOption7() {
		return subTotalOption7;
	}
	public void setSubTotalOption7(Integer subTotalOption7) {
		this.subTotalOption7 = subTotalOption7;
	}
	public Integer getSubTotalOption8() {
		return subTotalOption8;
	}
	public void setSubTotalOption8(Integer subTotalOption8) {
		this.subTotalOption8 = subTotalOption8;
	}
	public double getFailureRate() {
		return failureRate;
	}
	public void setFailureRate(double failureRate) {
		this.failureRate = failureRate;
	}
	public Integer getSubTotalCorrect() {
		return subTotalCorrect;
	}
	public void setSubTotalCorrect(Integer subTotalCorrect) {
		this.subTotalCorrect = subTotalCorrect;
	}
}
