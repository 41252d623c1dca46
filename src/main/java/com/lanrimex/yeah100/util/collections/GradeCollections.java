/*
 * Orders student score rows by student number, name, score or grade ranking; the mode and
 * direction are fixed at construction. Score and ranking modes parse their string fields and fall
 * back to the student number on ties. Student numbers compare case-insensitively, and names
 * compare through a Chinese-locale Collator.
 */
package com.lanrimex.yeah100.util.collections;

import com.lanrimex.yeah100.entity.statistics.StudentScoreInfo;
import com.lanrimex.yeah100.utils.StringUtil;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class GradeCollections implements Comparator<StudentScoreInfo>{

	public static final int COMPARE_STUDENT_NO = 1;
	public static final int COMPARE_STUDENT_NAME = 2;
	public static final int COMPARE_STUDENT_SCORE = 3;
	public static final int COMPARE_STUDENT_RANKING = 4;
	
	private int mFlag = COMPARE_STUDENT_NO;
	private boolean isDesc = false;
	
	public GradeCollections(boolean isDesc, int flag) {
		this.isDesc = isDesc;
		this.mFlag = flag;
	}
	
	@Override
	public int compare(StudentScoreInfo lhs, StudentScoreInfo rhs) {
		
		int flag = 0;
		
		// An unknown flag value leaves flag at 0, so all rows compare as equal.
		switch (mFlag) {
		case COMPARE_STUDENT_NO: //学号比较
			
			if (isDesc) { //降序
				
				flag = -lhs.getStudentNo().compareToIgnoreCase(rhs.getStudentNo());
				
			} else { //升序
				
				flag = lhs.getStudentNo().compareToIgnoreCase(rhs.getStudentNo());
			}
			
			break;
		case COMPARE_STUDENT_NAME: //姓名比较
			
			String leftName = lhs.getStudentName();
			String rightName = rhs.getStudentName();
			
			if (isDesc) { //降序
				
				// The Collator orders names by Chinese-locale rules instead of raw char values;
				// negating its result reverses the order.
				flag = -Collator.getInstance(Locale.CHINESE).compare(leftName, rightName);
				
			} else { //升序
				
				flag = Collator.getInstance(Locale.CHINESE).compare(leftName, rightName);
			}
			
			break;
		case COMPARE_STUDENT_SCORE: //成绩比较
			
			String lScore = lhs.getScore();
			String rScore = rhs.getScore();
			// -1.0 is passed as the fallback value for each score string before the numbers are
			// compared.
			double left = StringUtil.parseDouble(lScore, -1.0);
			double right = StringUtil.parseDouble(rScore, -1.0);
			
			if (isDesc) { //降序
				
				if (left > right) flag = -1;
				else if (left < right) flag = 1;
				else //left == right
					flag = lhs.getStudentNo().compareToIgnoreCase(rhs.getStudentNo());
				
			} else { //升序
				
				if (left > right) flag = 1;
				else if (left < right) flag = -1;
				else //left == right
					flag = lhs.getStudentNo().compareToIgnoreCase(rhs.getStudentNo());
			}
			
			break;
		case COMPARE_STUDENT_RANKING: //排名比较
			
			String  lrank= lhs.getGradeRanking();
			String  rrank = rhs.getGradeRanking();
			
			// A ranking is kept only if parsing it with fallback -1 gives something other than -1;
			// otherwise it becomes null, so the text "-1" is also treated as missing.
			lrank = StringUtil.parseInt(lrank, -1)==-1?null:lrank;
			rrank = StringUtil.parseInt(rrank, -1)==-1?null:rrank;
			
			if (isDesc) { //降序
				
				// Rows without a ranking go after ranked rows in both directions, because the null
				// cases return the same signs as in the ascending branch.
				if (lrank == null && rrank != null) flag = 1;
				else if(lrank != null && rrank == null) flag = -1;
				else if (lrank != null && rrank != null) {
					
					int li = Integer.parseInt(lrank);
					int ri = Integer.parseInt(rrank);
					
					// Descending puts the larger ranking number first, e.g. rank 5 before rank 2.
					if (li > ri) flag = -1;
					else if(li < ri) flag = 1;
					else // == 
						flag = lhs.getStudentNo().compareToIgnoreCase(rhs.getStudentNo());
					
				} else { //都为null
					
					// Unlike the tied-rank case above, two unranked rows are ordered here by
					// student number reversed.
					flag = -lhs.getStudentNo().compareToIgnoreCase(rhs.getStudentNo());
				}
				
			} else { //升序
				
				if (lrank == null && rrank != null) flag = 1;
				else if(lrank != null && rrank == null) flag = -1;
				else if (lrank != null && rrank != null) {
					
					int li = Integer.parseInt(lrank);
					int ri = Integer.parseInt(rrank);
					
					if (li > ri) flag = 1;
					else if(li < ri) flag = -1;
					else //==
						flag = lhs.getStudentNo().compareToIgnoreCase(rhs.getStudentNo());
					
				} else { //都为null
					
					flag = lhs.getStudentNo().compareToIgnoreCase(rhs.getStudentNo());
				}
			}
			
			break;
		}
		
		return flag;
	}

}
