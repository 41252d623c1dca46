/*
 * Orders rows of a wrong-answer list, where each row is a Map holding a QuestionDetails under the
 * key "questionDetails". mFlag picks the primary key: failure rate, wrong-or-right, or (for any
 * other value) topic number alone. isDesc reverses the primary result, and ties fall back to
 * compareTopicNo, which applies the same direction itself.
 */
package com.lanrimex.yeah100.util.collections;

import com.lanrimex.yeah100.entity.QuestionDetails;
import com.lanrimex.yeah100.utils.StringUtil;

import java.util.Comparator;
import java.util.Map;

/**
 * 错题本题目列表排序（行为Map，"questionDetails"为QuestionDetails）
 * 按题号、错误率或错题排序，isDesc为降序；错误率或错题相同时按题号排序（方向相同）。
 */
public class TopicListCollections implements Comparator<Map<String, Object>> {

	/**
	 * These are the accepted values for the flag argument. COMPARE_TOPIC_NO has no case of its own
	 * and goes straight to the topic-number fallback.
	 */
	public static final int COMPARE_TOPIC_NO = 1;
	public static final int COMPARE_FAILURE_RATE = 2;
	public static final int COMPARE_FAILURE_TOPIC = 3;

	private boolean isDesc = false;
	private int mFlag = COMPARE_TOPIC_NO;

	public TopicListCollections(boolean isDesc, int flag) {
		this.isDesc = isDesc;
		this.mFlag = flag;
	}

	@Override
	public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
		QuestionDetails left = (QuestionDetails) lhs.get("questionDetails");
		QuestionDetails right = (QuestionDetails) rhs.get("questionDetails");

		// For any flag outside the cases below, flag stays 0, so rows are compared by topic number
		// only.
		int flag = 0;
		switch (mFlag) {
		case COMPARE_FAILURE_RATE: // 错误率比较
			flag = Double.compare(getFailureRate(left), getFailureRate(right));
			break;
		case COMPARE_FAILURE_TOPIC: // 错题比较（答错的题为1，答对的为0）
			flag = isFailure(left) - isFailure(right);
			break;
		}
		// Negating here happens before the tie-break. For example, with descending failure rate,
		// rates 0.5 and 0.2 give Double.compare = 1, then -1, so the 0.5 row comes first.
		if (isDesc) {
			flag = -flag;
		}
		if (flag == 0) {
			flag = compareTopicNo(left, right);
		}
		return flag;
	}

	/**
	 * 根据题号排序
	 */
	private int compareTopicNo(QuestionDetails left, QuestionDetails right) {
		int leftNo = StringUtil.parseInt(left.getSeqNo(), -1);
		int rightNo = StringUtil.parseInt(right.getSeqNo(), -1);
		// Numbers are compared as ints, so topic 10 sorts after topic 9, not before it as a string
		// comparison would put it.
		return isDesc ? rightNo - leftNo : leftNo - rightNo;
	}

	/**
	 * 错误率：选项A~D的人数中，没有选标准答案的比例。
	 * 标准答案不是单个A~D选项或没有人数统计时为-1。
	 */
	private double getFailureRate(QuestionDetails q) {
		// The array positions 0 to 3 line up with answer letters A to D.
		Integer[] subTotals = {q.getSubTotalOption1(), q.getSubTotalOption2(),
				q.getSubTotalOption3(), q.getSubTotalOption4()};
		String standardAnswer = q.getStandardAnswer();
		// A blank, missing or multi-letter answer gives -1, which sorts before every real rate (0
		// to 1) in ascending order.
		if (standardAnswer == null || standardAnswer.trim().length() != 1) {
			return -1;
		}
		// The answer is trimmed and upper-cased, so " b " gives 'B' - 'A' = 1, which is the second
		// option's count.
		int index = Character.toUpperCase(standardAnswer.trim().charAt(0)) - 'A';
		if (index < 0 || index >= subTotals.length) {
			return -1;
		}
		int total = 0;
		for (Integer n : subTotals) {
			if (n != null) {
				total += n;
			}
		}
		if (total == 0) {
			return -1;
		}
		int right = subTotals[index] == null ? 0 : subTotals[index];
		// Example: counts 10, 30, 5, 5 with answer B give total 50 and right 30, so the rate is
		// (50-30)/50 = 0.4.
		return (double) (total - right) / total;
	}

	/**
	 * 自己的答案与标准答案不同为错题
	 */
	private int isFailure(QuestionDetails q) {
		String standardAnswer = q.getStandardAnswer();
		// The match is exact and case-sensitive. A null standard answer always counts as wrong
		// (1), and so does a null own answer against a non-null standard answer.
		return standardAnswer != null && standardAnswer.equals(q.getAnswer()) ? 0 : 1;
	}
}
