/*
 * Orders objective topics by sequence number or by class failure rate, as chosen by the flag
 * passed to the constructor. In failure-rate mode, equal rates fall back to compareTopicNo. Both
 * steps follow the same isDesc direction, so a descending sort puts the highest rate first and,
 * among equal rates, the highest number first.
 */
package com.lanrimex.yeah100.util.collections;

import com.lanrimex.yeah100.entity.statistics.ObjectiveTopic;
import com.lanrimex.yeah100.utils.StringUtil;

import java.util.Comparator;

public class FailureRateCollections implements Comparator<ObjectiveTopic>{

	public static final int COMPARE_TOPIC_NO = 1;
	public static final int COMPARE_FAILURE_RATE = 2;
	
	private int mFlag = COMPARE_TOPIC_NO;
	private boolean isDesc = false;
	
	public FailureRateCollections(boolean isDesc, int flag) {
		this.isDesc = isDesc;
		this.mFlag = flag;
	}
	
	@Override
	public int compare(ObjectiveTopic lhs, ObjectiveTopic rhs) {
		
		// A flag other than the two constants leaves this at 0, so every pair compares equal.
		int flag = 0;
		switch (mFlag) {
		case COMPARE_TOPIC_NO: //题号比较
			
			flag = compareTopicNo(lhs, rhs);
			
			break;
		case COMPARE_FAILURE_RATE: //全班错误率比较
			
			double leftRate = lhs.getFailureRate();
			double rightRate = rhs.getFailureRate();
			
			if (isDesc) { //降序
			
				if (leftRate > rightRate) flag = -1;
				else if (leftRate < rightRate) flag = 1;
				else
					// leftRate == rightRate
					flag = compareTopicNo(lhs, rhs);
			
			} else { //升序
				
				if (leftRate > rightRate) flag = 1;
				else if (leftRate < rightRate) flag = -1;
				else
					// leftRate == rightRate
				flag = compareTopicNo(lhs, rhs);
			}
			
			break;
		}
		
		return flag;
		
	}
	
	
	/**
	 * 根据题号排序
	 * @param left
	 * @param right
	 * @return
	 */
	private int compareTopicNo(ObjectiveTopic left, ObjectiveTopic right) {
		
		int flag = 0;
		
		// Sequence numbers are strings parsed with -1 as the fallback, so they compare as numbers:
		// "3" against "10" gives 3 - 10 = -7 in ascending order.
		int leftNo = StringUtil.parseInt(left.getSequenceNo(), -1);
		int rightNo = StringUtil.parseInt(right.getSequenceNo(), -1);
		
		if (isDesc) { //降序
			
			flag = -(leftNo - rightNo);
			
		} else { //升序
			
			flag = leftNo - rightNo;
		}
		
		return flag;
	}

}
