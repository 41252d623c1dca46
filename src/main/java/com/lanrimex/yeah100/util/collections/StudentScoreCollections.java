/*
 * Orders marking students, each unwrapped from its StudentModel, by number, name, total, objective
 * or subjective score, or by status. Score modes treat a null score as -1 and break ties by
 * student number in the same direction as the score. Status mode ignores isDesc: the int
 * constructor picks a starting status, and compareStatus walks the cycle I, U, F, P, C, A from
 * there. Each step puts students in its own status last and passes pairs that lack it to the next
 * step. The boolean constructor sets only direction and mode, leaving studentStatus null.
 */
package com.lanrimex.yeah100.util.collections;

import com.lanrimex.yeah100.entity.marking.Student;
import com.lanrimex.yeah100.entity.marking.StudentModel;
import com.lanrimex.yeah100.utils.constant.StudentStatus;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class StudentScoreCollections implements Comparator<StudentModel>{

	public static final int COMPARE_STUDENT_NO = 1;
	public static final int COMPARE_STUDENT_NAME = 2;
	public static final int COMPARE_STUDENT_SCORE = 3;
	public static final int COMPARE_STUDENT_OBJ_SCORE = 4;
	public static final int COMPARE_STUDENT_SUB_SCORE = 5;
	public static final int COMPARE_STUDENT_STATUS = 6;
	
	/**
	 * Selects the branch in compare; it defaults to COMPARE_STUDENT_NO, but both constructors
	 * overwrite it.
	 */
	private int mFlag = COMPARE_STUDENT_NO;
	private boolean isDesc = false; //降序
	/**
	 * The starting point of the status cycle; it stays null unless the int constructor maps a
	 * value from 0 to 5.
	 */
	private StudentStatus studentStatus;
	
	/**
	 * Maps 0 to 5 onto I, U, F, P, C, A; any other value leaves studentStatus null. isDesc stays
	 * false here, so the non-status modes sort ascending.
	 */
	public StudentScoreCollections(int studentStatus, int flag) {
		//根据标识选择首先比较的状态，该状态的学生排在后面
		if (studentStatus == 0) this.studentStatus = StudentStatus.I;
		else if (studentStatus == 1) this.studentStatus = StudentStatus.U;
		else if (studentStatus == 2)  this.studentStatus = StudentStatus.F;
		else if (studentStatus == 3) this.studentStatus = StudentStatus.P;
		else if (studentStatus == 4) this.studentStatus = StudentStatus.C;
		else if (studentStatus == 5) this.studentStatus = StudentStatus.A;
		this.mFlag = flag;
	}
	
	public StudentScoreCollections(boolean isDesc, int flag) {
		this.isDesc = isDesc;
		this.mFlag = flag;
	}
	
	@Override
	public int compare(StudentModel models, StudentModel modelr) {
		
		// Only the wrapped Student is used; the model itself takes no part in the ordering.
		Student left = models.getStudent();
		Student right = modelr.getStudent();
		
		int flag = 0;
		// A flag outside 1 to 6 leaves flag at 0, so all students compare equal.
		switch (mFlag) {
		case COMPARE_STUDENT_NO: //学号比较
			
			flag = compareNo(left, right);
			
			break;
		case COMPARE_STUDENT_NAME: //姓名比较
		
			flag = compareName(left, right);
			
			break;
		case COMPARE_STUDENT_SCORE: //成绩比较
			
			flag = compreScore(left, right);
		
			break;
		case COMPARE_STUDENT_OBJ_SCORE: //客观题得分比较
			
			flag = compareObjSocre(left, right);
			
			break;
		case COMPARE_STUDENT_SUB_SCORE: //主观题得分比较
			
			flag = compareSubSocre(left, right);
			
			break;
		case COMPARE_STUDENT_STATUS: //学生表格状态
			
			flag = compareStatus(left, right);
			
			break;
		}
		
		
		return flag;
	}
	
	/**
	 * 比较学号
	 * @param left
	 * @param right
	 * @return
	 */
	private int compareNo(Student left, Student right) {
		
		int flag = 0;
		
		if (isDesc) { //降序
			
			// Student numbers compare as text ignoring case, so "10" sorts before "9".
			flag = -left.getNumber().compareToIgnoreCase(right.getNumber());
			
		} else { //升序
			
			flag = left.getNumber().compareToIgnoreCase(right.getNumber());
		}
		
		return flag;
	}
	
	/**
	 * 比较名字
	 * @param left
	 * @param right
	 * @return
	 */
	private int compareName(Student left, Student right) {
		
		int flag = 0;
		
		String leftName = left.getName();
		String rightName = right.getName();
		
		if (isDesc) { //降序
			
			// Chinese-locale collation replaces raw char comparison, and negation reverses it for
			// descending order.
			flag = -Collator.getInstance(Locale.CHINESE).compare(leftName, rightName);
			
		} else { //升序
			
			flag = Collator.getInstance(Locale.CHINESE).compare(leftName, rightName);
		}
		
		return flag;
	}
	
	/**
	 * 比较总成绩
	 * @param left
	 * @param right
	 * @return
	 */
	private int compreScore(Student left, Student right) {
		
		int flag = 0;
		
		Float lScore = left.getAnswer().getScores();
		Float rScore = right.getAnswer().getScores();
		
		// A missing total becomes -1, so in ascending order students without a score come before
		// any with a score of 0 or more.
		lScore = null == lScore ? -1 : lScore;
		rScore = null == rScore ? -1 : rScore;
		
		if (isDesc) { //降序
			
			// Equal scores fall back to student number, also negated, so a descending list
			// reverses the numbers within a tie.
			if (lScore > rScore) flag = -1;
			else if (lScore < rScore) flag = 1;
			else flag = -left.getNumber().compareToIgnoreCase(right.getNumber());
			
		} else { //升序
			
			if (lScore > rScore) flag = 1;
			else if (lScore < rScore) flag = -1;
			else flag = left.getNumber().compareToIgnoreCase(right.getNumber());
		}
		
		return flag;
	}
	
	/**
	 * 比较客观题成绩
	 * @param left
	 * @param right
	 * @return
	 */
	private int compareObjSocre(Student left, Student right) {
		
		int flag = 0;
		
		Float lScore = left.getAnswer().getObjectScores();
		Float rScore = right.getAnswer().getObjectScores();
		
		// Applies the same null-to-minus-one rule as the total score, here to the objective part.
		lScore = null == lScore ? -1 : lScore;
		rScore = null == rScore ? -1 : rScore;
		
		if (isDesc) { //降序
			
			if (lScore > rScore) flag = -1;
			else if (lScore < rScore) flag = 1;
			else flag = -left.getNumber().compareToIgnoreCase(right.getNumber());
			
		} else { //升序
			
			if (lScore > rScore) flag = 1;
			else if (lScore < rScore) flag = -1;
			else flag = left.getNumber().compareToIgnoreCase(right.getNumber());
		}
		
		return flag;
	}
	
	/**
	 * 比较主观题成绩
	 * @param left
	 * @param right
	 * @return
	 */
	private int compareSubSocre(Student left, Student right) {
		
		int flag = 0;
		
		Float lScore = left.getAnswer().getSubjectScores();
		Float rScore = right.getAnswer().getSubjectScores();
		
		// Applies the same rule to the subjective part, so a student with no subjective score
		// sorts as -1.
		lScore = null == lScore ? -1 : lScore;
		rScore = null == rScore ? -1 : rScore;
		
		if (isDesc) { //降序
			
			if (lScore > rScore) flag = -1;
			else if (lScore < rScore) flag = 1;
			else flag = -left.getNumber().compareToIgnoreCase(right.getNumber());
			
		} else { //升序
			
			if (lScore > rScore) flag = 1;
			else if (lScore < rScore) flag = -1;
			else flag = left.getNumber().compareToIgnoreCase(right.getNumber());
		}
		
		return flag;
	}
	
	/**
	 * True when the status text matches any of the six StudentStatus values; compareStatusA uses
	 * it to decide whether to wrap around.
	 */
	private boolean isKnownStatus(String status) {
		return status.equals(StudentStatus.I.text) || status.equals(StudentStatus.U.text)
				|| status.equals(StudentStatus.F.text) || status.equals(StudentStatus.P.text)
				|| status.equals(StudentStatus.C.text) || status.equals(StudentStatus.A.text);
	}
	
	private int compareStatus(Student left, Student right) {
		
		int flag = 0;
		
		// A null studentStatus, as left by the boolean constructor, matches no branch and yields
		// 0.
		if (studentStatus == StudentStatus.I) {
			flag  = compareStatusI(left, right);
		} else if (studentStatus == StudentStatus.A) {
			flag  = compareStatusA(left, right);
		} else if (studentStatus == StudentStatus.C) {
			flag =  compareStatusC(left, right);
		} else if (studentStatus == StudentStatus.F) {
			flag =  compareStatusF(left, right);
		} else if (studentStatus == StudentStatus.P) {
			flag =  compareStatusP(left, right);
		} else if (studentStatus == StudentStatus.U) {
			flag =  compareStatusU(left, right);
		}
		
		return flag;
	}
	/**
	 * 按I状态比较，都不是I状态时转入U状态比较
	 * @param left
	 * @param right
	 * @return
	 */
	private int compareStatusI(Student left, Student right) {
		
        int flag = 0;
		
		// Despite their names, these locals hold status texts, not scores.
		String lScore = left.getStatus();
		String rScore = right.getStatus();
		
		// When both students are in I, they are ordered by number ascending regardless of isDesc.
		if (lScore.equals(StudentStatus.I.text) && rScore.equals(StudentStatus.I.text)) flag = left.getNumber().compareToIgnoreCase(right.getNumber());
		else if (lScore.equals(StudentStatus.I.text) && !rScore.equals(StudentStatus.I.text)) flag = 1;
		else if (!lScore.equals(StudentStatus.I.text) && rScore.equals(StudentStatus.I.text)) flag = -1;
		else {
			
			// Neither student is in I, so the next status in the cycle decides.
			flag = compareStatusU(left, right);
		}
		
		return flag;
	}
	
	/**
	 * 按U状态比较，都不是U状态时转入F状态比较
	 * @param left
	 * @param right
	 * @return
	 */
	private int compareStatusU(Student left, Student right) {
		
        int flag = 0;
		
		String lScore = left.getStatus();
		String rScore = right.getStatus();
		
		// Applies the same three-way test as compareStatusI, with U as the status moved to the end
		// and F as the next step.
		if (lScore.equals(StudentStatus.U.text) && rScore.equals(StudentStatus.U.text)) flag = left.getNumber().compareToIgnoreCase(right.getNumber());
		else if (lScore.equals(StudentStatus.U.text) && !rScore.equals(StudentStatus.U.text)) flag = 1;
		else if (!lScore.equals(StudentStatus.U.text) && rScore.equals(StudentStatus.U.text)) flag = -1;
		else {
			
			flag = compareStatusF(left, right);
		}
		
		return flag;
	}
	
	/**
	 * 按F状态比较，都不是F状态时转入P状态比较
	 * @param left
	 * @param right
	 * @return
	 */
	private int compareStatusF(Student left, Student right) {
		
        int flag = 0;
		
		String lScore = left.getStatus();
		String rScore = right.getStatus();
		
		// Applies the same pattern for F; pairs with neither in F continue to P.
		if (lScore.equals(StudentStatus.F.text) && rScore.equals(StudentStatus.F.text)) flag = left.getNumber().compareToIgnoreCase(right.getNumber());
		else if (lScore.equals(StudentStatus.F.text) && !rScore.equals(StudentStatus.F.text)) flag = 1;
		else if (!lScore.equals(StudentStatus.F.text) && rScore.equals(StudentStatus.F.text)) flag = -1;
		else {
			
			flag = compareStatusP(left, right);
		}
		
		return flag;
	}
	
	/**
	 * 按P状态比较，都不是P状态时转入C状态比较
	 * @param left
	 * @param right
	 * @return
	 */
	private int compareStatusP(Student left, Student right) {
		
        int flag = 0;
		
		String lScore = left.getStatus();
		String rScore = right.getStatus();
		
		// Applies the same pattern for P; pairs with neither in P continue to C.
		if (lScore.equals(StudentStatus.P.text) && rScore.equals(StudentStatus.P.text)) flag = left.getNumber().compareToIgnoreCase(right.getNumber());
		else if (lScore.equals(StudentStatus.P.text) && !rScore.equals(StudentStatus.P.text)) flag = 1;
		else if (!lScore.equals(StudentStatus.P.text) && rScore.equals(StudentStatus.P.text)) flag = -1;
		else {
			
			flag = compareStatusC(left, right);
		}
		
		return flag;
	}
	
	/**
	 * 按C状态比较，都不是C状态时转入A状态比较
	 * @param left
	 * @param right
	 * @return
	 */
	private int compareStatusC(Student left, Student right) {
		
        int flag = 0;
		
		String lScore = left.getStatus();
		String rScore = right.getStatus();
		
		// Applies the same pattern for C; pairs with neither in C continue to A.
		if (lScore.equals(StudentStatus.C.text) && rScore.equals(StudentStatus.C.text)) flag = left.getNumber().compareToIgnoreCase(right.getNumber());
		else if (lScore.equals(StudentStatus.C.text) && !rScore.equals(StudentStatus.C.text)) flag = 1;
		else if (!lScore.equals(StudentStatus.C.text) && rScore.equals(StudentStatus.C.text)) flag = -1;
		else {
			
			flag = compareStatusA(left, right);
		}
		
		return flag;
	}
	
	/**
	 * 按A状态比较，都不是A状态时转入I状态比较
	 * @param left
	 * @param right
	 * @return
	 */
	private int compareStatusA(Student left, Student right) {
		
        int flag = 0;
		
		String lScore = left.getStatus();
		String rScore = right.getStatus();
		
		// A is the last status in the cycle; pairs that matched none of the earlier statuses reach
		// the wrap-around below.
		if (lScore.equals(StudentStatus.A.text) && rScore.equals(StudentStatus.A.text)) flag = left.getNumber().compareToIgnoreCase(right.getNumber());
		else if (lScore.equals(StudentStatus.A.text) && !rScore.equals(StudentStatus.A.text)) flag = 1;
		else if (!lScore.equals(StudentStatus.A.text) && rScore.equals(StudentStatus.A.text)) flag = -1;
		else {
			
			// Wraps back to I while either status is a known one, so every starting point visits the
			// other five statuses in the same cyclic order. Two unknown statuses are ordered by number.
			if (isKnownStatus(lScore) || isKnownStatus(rScore)) flag = compareStatusI(left, right);
			else flag = left.getNumber().compareToIgnoreCase(right.getNumber());
		}
		
		return flag;
	}

	}
