/*
 * Orders SubTopic items by topic begin, converted to Integer, with a null begin counted as -1. The
 * ascending order comes from the difference of the two values, and isDesc negates it.
 */
package com.lanrimex.yeah100.utils.collections;

import com.lanrimex.yeah100.entity.marking.SubTopic;

import java.util.Comparator;

/**
 * 书后习题集合类
 */
public class TopicListMapCollections implements Comparator<SubTopic> {

    private boolean isDesc = false;

    public TopicListMapCollections(boolean isDesc) {
        this.isDesc = isDesc;
    }

    @Override
    public int compare(SubTopic lhs, SubTopic rhs) {
        // The null check must come before Integer.valueOf, since the begin value can be null; null
        // then becomes -1 below.
        Integer o1 = lhs.getTopicBegin() == null ? null : Integer.valueOf(lhs.getTopicBegin());
        Integer o2 = rhs.getTopicBegin() == null ? null : Integer.valueOf(rhs.getTopicBegin());
        if (o1 == null) {
            o1 = -1;
        }
        if (o2 == null) {
            o2 = -1;
        }
        // For begin values 2 and null, o2 is -1, so flag is 3 ascending and the null-begin item
        // sorts first.
        int flag = o1 - o2;
        if (isDesc) {
            flag = -flag;
        }
        return flag;
    }

}
