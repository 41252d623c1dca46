/*
 * Works out which question numbers, from 1 up to mMaxTopicNo (200), are still free when the start
 * or end of one question range is being chosen, and sums up lists of Topic ranges. Each entry of
 * currentList is a map that holds a Topic under the key "topic". getStartNos, getEndNos and
 * getCurrentMinNo read these entries in list order and assume that order follows ascending begin
 * numbers. The index argument marks the entry being edited; it is skipped so its own numbers count
 * as free again. The remaining helpers count, score or test topics of type 3 against topics of
 * other types.
 */
package com.lanrimex.yeah100.util;

import com.lanrimex.yeah100.entity.marking.Topic;
import com.lanrimex.yeah100.utils.collections.TopicCollections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 处理题号相关逻辑工具类.
 * 
 */
public class TopicUtil {
    /** 总题目数. */
    private static int mMaxTopicNo = 200;

    /**
     * 题目起始号取值.
     * 
     * @param currentTopicStart
     * @param currentTopicEnd
     * @param index
     * @param currentList
     * @return
     */
    public static List<String> getStartNos(int currentTopicStart,
            int currentTopicEnd, int index,
            List<Map<String, Object>> currentList) {

        List<String> stringList = new ArrayList<String>();
        // With an empty list, or a single entry while a start is already set (currentTopicStart is
        // not -1), there is nothing to avoid, so every number from 1 to 200 is offered.
        if ((currentList.size() == 1 && currentTopicStart != -1)
                || (currentList.size() == 0)) {

            for (int i = 0; i < mMaxTopicNo; i++) {
                stringList.add((i + 1) + "");
            }

        } else {
            // A sentinel topic ending at 0 makes the first gap start at 1.
            Topic topic = new Topic();
            topic.setTopicBegin(0);
            topic.setTopicEnd(0);

            int currentBeginNo, lastEndNo = 0, minNo;
            for (int i = 0; i < currentList.size(); i++) {
                // Skipping the edited entry leaves topic pointing at the entry before it, so the
                // next gap is measured across the edited range and offers its numbers again.
                if (i == index) {
                    continue;
                }
                Topic _Topic = (Topic) currentList.get(i).get("topic");
                currentBeginNo = _Topic.getTopicBegin();
                lastEndNo = topic.getTopicEnd();
                // minNo is the distance from the previous end to this begin, and only the numbers
                // strictly between them are free. Example: previous 1-5 and this 10-15 give minNo
                // 5, which adds 6, 7, 8 and 9.
                minNo = currentBeginNo - lastEndNo;
                for (int k = 1; k < minNo; k++) {
                    stringList.add((lastEndNo + k) + "");
                }
                topic = _Topic;// 指向当前题型
            }

            // 最大题号
            int maxNo;
            // When the edited entry is the last one, the tail starts after the second-to-last end
            // instead. Example: ranges 1-5 and 6-9 with index 1 give 6..200.
            if (currentList.size() > 1 && currentList.size() - 1 == index) {
                maxNo = ((Topic) (currentList.get(currentList.size() - 2)
                        .get("topic"))).getTopicEnd() + 1;
            } else {
                maxNo = ((Topic) (currentList.get(currentList.size() - 1)
                        .get("topic"))).getTopicEnd() + 1;

            }
            // Every number after the highest end in use, up to mMaxTopicNo, is free.
            for (int i = maxNo; i <= mMaxTopicNo; i++) {
                stringList.add(i + "");
            }
        }
        return stringList;
    }

    /**
     * 做为结束号时题号取值.
     * 
     * @param currentTopicStart
     * @param index
     * @param currentList
     * @return
     */
    public static List<String> getEndNos(int currentTopicStart, int index,
            List<Map<String, Object>> currentList) {

        List<String> stringList = new ArrayList<String>();
        // With nothing else placed, the end may be any number from the chosen start up to 200.
        if ((currentList.size() == 1 && currentTopicStart != -1)
                || (currentList.size() == 0)) {

            for (int i = currentTopicStart; i <= mMaxTopicNo; i++) {
                stringList.add(i + "");
            }

        } else {

            Topic topic = new Topic();
            topic.setTopicBegin(0);
            topic.setTopicEnd(0);

            int currentBeginNo, lastEndNo, minNo;
            for (int i = 0; i < currentList.size(); i++) {
                if (i == index) {
                    continue;
                }
                Topic _Topic = (Topic) currentList.get(i).get("topic");
                currentBeginNo = _Topic.getTopicBegin();
                lastEndNo = topic.getTopicEnd();
                // Finds the free gap that contains the chosen start; the end may then run only up
                // to the number before the next range begins. Example: ranges 1-5 and 10-15 with
                // start 7 give 7, 8 and 9.
                if (currentTopicStart > lastEndNo
                        && currentTopicStart < currentBeginNo) {
                    minNo = currentBeginNo;
                    for (int k = currentTopicStart; k < minNo; k++) {
                        stringList.add(k + "");
                    }
                    break;
                }

                topic = _Topic;// 指向当前题型
            }

            // No gap matched, as when the start lies after the last range, so the end may run from
            // the start to 200. Example: start 20 with the ranges above gives 20..200.
            if (stringList.size() == 0) {
                for (int i = currentTopicStart; i <= mMaxTopicNo; i++) {
                    stringList.add(i + "");
                }
            }

        }
        return stringList;
    }

    /**
     * 获取当前题型的最小题号.
     * 
     * @param currentList
     * @return
     */
    public static int getCurrentMinNo(List<Map<String, Object>> currentList) {
        if (currentList.size() > 0) {

            // The last entry's end plus one is the next free number, which holds only when the
            // list is ordered by range. An empty list starts at 1.
            Topic _Topic = (Topic) currentList.get(currentList.size() - 1).get(
                    "topic");
            return _Topic.getTopicEnd() + 1;
        } else {
            return 1;
        }
    }

    /**
     * 获取当前题型的最大的题号.
     * 
     * @param topics
     * @return
     */
    public static int getCurrentMaxNo(List<Topic> topics) {
        if (topics == null || topics.size() == 0) {
            return 0;
        } else {
            // Collections.sort reorders the caller's own list in place before the last element's
            // end is read.
            Collections.sort(topics, new TopicCollections(false));
            return topics.get(topics.size() - 1).getTopicEnd();
        }
    }

    /**
     * 获取小题的总得分.
     * 
     * @param topics
     * @return
     */
    public static float getSubTopicTotalScore(List<Topic> topics) {
        if (topics == null) {
            return 0;
        } else {
            float totalScorce = 0;
            float scorce = 0;
            // Only type-3 topics count. Each adds its point value times the number of questions in
            // its range; for example, point 2 over 11-15 gives 2 × 5 = 10. Null or empty input
            // returns 0.
            for (Topic topic : topics) {
                if (topic.getTopicType() == 3) {
                    scorce = (topic.getTopicPoint() * (topic.getTopicEnd()
                            - topic.getTopicBegin() + 1));
                    totalScorce += scorce;
                }
            }
            return totalScorce;
        }
    }

    /**
     * 判断当前选择题型是否引用过小题.
     * 
     * @param topics
     * @return
     */
    public static boolean isHaveSubTopic(List<Topic> topics) {
        // Stops at the first type-3 topic; null or empty input gives false.
        boolean isHave = false;
        if (topics != null) {
            for (Topic topic : topics) {
                if (topic.getTopicType() == 3) {
                    isHave = true;
                    break;
                }
            }
        }
        return isHave;
    }
    
    /**
     * 判断当前选择题型是否引用过非小题.
     * 
     * @param topics
     * @return
     */
    public static boolean isHaveObjTopic(List<Topic> topics) {
        // The mirror of isHaveSubTopic: it turns true at the first topic whose type is not 3, and
        // gives false for null or empty input.
        boolean isHave = false;
        if (topics != null) {
            for (Topic topic : topics) {
                if (topic.getTopicType() != 3) {
                    isHave = true;
                    break;
                }
            }
        }
        return isHave;
    }
}
