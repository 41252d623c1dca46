/*
 * Orders ObjectiveTopic items for sorting. The mode and direction are fixed when the comparator is
 * built. In sequence-number mode, topics are ordered by their parsed sequence numbers. In
 * failure-rate mode, topics are ordered by rate, and equal rates fall back to the sequence-number
 * comparison.
 */
package com.lanrimex.yeah100.utils.collections;

import com.lanrimex.yeah100.entity.statistics.ObjectiveTopic;
import com.lanrimex.yeah100.utils.StringUtil;

import java.util.Comparator;

/**
 * 题目排序
 */
public class FailureRateCollections implements Comparator<ObjectiveTopic> {
    /**
     * Selects the comparison mode; a value other than the two constants matches no switch case, so
     * compare returns 0 and every pair counts as equal.
     */
    private int mFlag = 1;
    private boolean isDesc = false;

    /**
     * 出错率
     */
    public static final int COMPARE_FAILURE_RATE = 2;

    /**
     * 题目序号
     */
    public static final int COMPARE_TOPIC_NO = 1;

    public FailureRateCollections(boolean isDesc, int flag) {
        this.isDesc = isDesc;
        mFlag = flag;
    }

    @Override
    public int compare(ObjectiveTopic lhsObjectiveTopic, ObjectiveTopic rhsObjectiveTopic) {
        int flag = 0;
        switch (mFlag) {
        case COMPARE_TOPIC_NO: {
            flag = compareTopicNo(lhsObjectiveTopic, rhsObjectiveTopic);
        }
            break;
        case COMPARE_FAILURE_RATE: {
            double failureRateLhs = lhsObjectiveTopic.getFailureRate();
            double failureRateRhs = rhsObjectiveTopic.getFailureRate();
            // Descending flips the rate order and also the tie-break, because compareTopicNo reads
            // the same isDesc; e.g. rates 0.4 and 0.2 descending give -1, so the 0.4 topic sorts
            // first.
            if (isDesc) {
                if (failureRateLhs > failureRateRhs) {
                    flag = -1;
                } else if (failureRateLhs < failureRateRhs) {
                    flag = 1;
                } else {
                    flag = compareTopicNo(lhsObjectiveTopic, rhsObjectiveTopic);
                }
            } else {
                if (failureRateLhs > failureRateRhs) {
                    flag = 1;
                } else if (failureRateLhs < failureRateRhs) {
                    flag = -1;
                } else {
                    flag = compareTopicNo(lhsObjectiveTopic, rhsObjectiveTopic);
                }
            }
        }
            break;
        }
        return flag;
    }

    private int compareTopicNo(ObjectiveTopic lhsObjectiveTopic, ObjectiveTopic rhsObjectiveTopic) {
        // Sequence numbers are strings, parsed with -1 passed as the fallback value.
        int no1 = StringUtil.parseInt(lhsObjectiveTopic.getSequenceNo(), -1);
        int no2 = StringUtil.parseInt(rhsObjectiveTopic.getSequenceNo(), -1);
        int flag = 0;
        if (isDesc) {
            // Ordering comes from the difference itself; sequence numbers 3 and 7 give -4
            // ascending and 4 descending.
            flag = -(no1 - no2);
        } else {
            flag = no1 - no2;
        }
        return flag;
    }
}
