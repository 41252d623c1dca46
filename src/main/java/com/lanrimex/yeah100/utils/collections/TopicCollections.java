/*
 * Orders Topic items by their topic begin value, with a null begin counted as -1 so it sorts ahead
 * of non-negative values ascending. isDesc negates the difference.
 */
package com.lanrimex.yeah100.utils.collections;

import com.lanrimex.yeah100.entity.marking.Topic;

import java.util.Comparator;

/**
 * 试题-集合类
 */
public class TopicCollections implements Comparator<Topic> {
    private boolean isDesc = false;

    public TopicCollections(boolean isDesc) {
        this.isDesc = isDesc;
    }

    @Override
    public int compare(Topic lhsTopic, Topic rhsTopic) {
        Integer begin = lhsTopic.getTopicBegin();
        Integer end = rhsTopic.getTopicBegin();
        if (begin == null) {
            begin = -1;
        }
        if (end == null) {
            end = -1;
        }
        // Begin values 4 and 9 give -5 ascending, so the topic starting at 4 comes first.
        int flag = begin - end;
        if (isDesc) {
            flag = -flag;
        }
        return flag;
    }
}
