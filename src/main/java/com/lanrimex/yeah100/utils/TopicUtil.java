/*
 * Builds the question-number choices offered when a topic's range is added or edited, and gives
 * counts, score sums and overlap checks over a paper's topics. The start-number builders list the
 * numbers in the gaps between the other topics, plus the numbers after the last one. The
 * end-number builders take a chosen start and list numbers up to the next topic's begin or up to
 * the cap. One pair works on TopicModel lists and one pair on maps holding a Topic under "topic",
 * with the same logic. All four walk the list in order, so the gaps come out ascending only when
 * the list is sorted by begin number.
 */
package com.lanrimex.yeah100.utils;

import com.lanrimex.yeah100.entity.marking.Topic;
import com.lanrimex.yeah100.entity.marking.TopicModel;
import com.lanrimex.yeah100.utils.collections.TopicCollections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 有关题目添加的工具类
 * 
 */
public class TopicUtil {

    /**
     * Highest question number any builder offers, shared by all four list builders; the loops
     * treat it as inclusive.
     */
    private static int mMaxTopicNo = 200;//最大编号

    /**
     * 获取 StartNo
     * @param currentTopicStartNo 当前题的StartNo
     * @param currentTopicEnd 当前题的 no
     * @param currentPosition 当前题的position
     * @param topicModelList 已添加的题
     * @return
     */
    public static List<String> getStartNos(int currentTopicStartNo, int currentTopicEnd, int currentPosition, List<TopicModel> topicModelList) {
        // Example: topics [1-5] and [9-12], editing position 1: only [1-5] is walked and adds no
        // gap, because begin 1 follows the sentinel end 0; the tail then starts at 6, giving
        // 6..200.
        List<String> topicNos = new ArrayList<String>();

        // 设置列表默认添加的题
        if (((topicModelList.size() == 1) && (currentTopicStartNo != -1)) || (topicModelList.size() == 0)) {
            for (int k = 0; k < mMaxTopicNo; k++) {
                String topicNo = String.valueOf(k + 1);
                topicNos.add(topicNo);
            }
        } else {
            // 设置默认试题
            Topic lastTopic = new Topic();
            // A zero-range sentinel, so the first gap runs from 1 up to the first topic's begin
            // minus one.
            lastTopic.setTopicBegin(0);
            lastTopic.setTopicEnd(0);
            for (int i = 0; i < topicModelList.size(); i++) {
                // 将已有题目之间的空缺题号加入到List中
                if (i != currentPosition) {
                    // The topic at currentPosition is skipped, so lastTopic jumps over it and its
                    // range becomes part of the gap around it.
                    Topic topic = topicModelList.get(i).getTopic();
                    int beginNo = topic.getTopicBegin();
                    int endNo = lastTopic.getTopicEnd();
                    // Adds the numbers strictly between the previous end and this begin. Example:
                    // previous end 5 and begin 9 give j = 1..3, so 6, 7, 8; adjacent ranges such
                    // as end 5 and begin 6 add nothing.
                    for (int j = 1; j < (beginNo - endNo); j++) {
                        int defaultTopicNo = endNo + j;
                        String topicNo = String.valueOf(defaultTopicNo);
                        topicNos.add(topicNo);
                    }
                    lastTopic = topic;
                }
            }

            // 将最后一题之后的题号添加到列表中
            int beginTopicNo = 0;
            // When editing the last topic, numbers start after the second-to-last end. Otherwise
            // they start after the last end, so end 10 gives 11 through 200.
            if ((topicModelList.size() > 1) && ((topicModelList.size() - 1) == currentPosition))
                beginTopicNo = topicModelList.get(topicModelList.size() - 2).getTopic().getTopicEnd() + 1;
            else
                beginTopicNo = topicModelList.get(topicModelList.size() - 1).getTopic().getTopicEnd() + 1;
            // If the tail start is already above 200, nothing is added here.
            for (int b = beginTopicNo; b <= mMaxTopicNo; b++) {
                String topicNo = String.valueOf(b);
                topicNos.add(topicNo);
            }
        }
        return topicNos;
    }

    /**
     * 获取 EndNo
     * @param currentTopicStartNo 当前题的StartNo
     * @param currentPosition 当前题的position
     * @param topicModels 已添加的题
     * @return
     */
    public static List<String> getEndNos(int currentTopicStartNo, int currentPosition, List<TopicModel> topicModels) {
        // Example: topics [1-5] and [9-12] with start 6: 6 lies between end 5 and begin 9, so the
        // list is 6, 7, 8 and stops before the next topic. Start 13 lies in no gap, so the
        // fallback gives 13..200.
        List<String> endNos = new ArrayList<String>();

        // Same default test as getStartNos; when it holds, every number from the start to the cap
        // is offered.
        if (!(((topicModels.size() == 1) && (currentTopicStartNo != -1)) || (topicModels.size() == 0))) {
            // 设置默认题目
            Topic lastTopic = new Topic();
            // Zero-range sentinel, so a start below the first topic's begin matches the first gap.
            lastTopic.setTopicBegin(0);
            lastTopic.setTopicEnd(0);
            for (int i = 0; i < topicModels.size(); i++) {
                if (i != currentPosition) {
                    Topic topic = topicModels.get(i).getTopic();
                    int beginNo = topic.getTopicBegin();
                    int endNo = lastTopic.getTopicEnd();
                    // Both bounds are strict, so a start equal to an existing begin or end matches
                    // no gap and reaches the fallback below.
                    if (currentTopicStartNo > endNo && currentTopicStartNo < beginNo) {
                        for (int begin = currentTopicStartNo; begin < beginNo; begin++) {
                            String topicNo = String.valueOf(begin);
                            endNos.add(topicNo);
                        }
                        // Only the first matching gap is used.
                        break;
                    }
                    lastTopic = topic;
                }
            }
            // No gap matched, so numbers run from the start through 200.
            if (endNos.size() == 0) {
                for (int b = currentTopicStartNo; b <= mMaxTopicNo; b++) {
                    String topicNo = String.valueOf(b);
                    endNos.add(topicNo);
                }
            }
        } else {
            // Here the bound is inclusive, so start 1 gives 1 through 200.
            for (int i = currentTopicStartNo; i <= mMaxTopicNo; i++) {
                String topicNo = String.valueOf(i);
                endNos.add(topicNo);
            }
        }

        return endNos;
    }

    //=============================行为Map（"topic"为Topic）的题目列表（旧版题型设置使用）

    /**
     * 题目起始号取值.
     * 
     * @param currentTopicStart
     * @param currentTopicEnd
     * @param index
     * @param currentList
     * @return
     */
    public static List<String> getStartNosByMap(int currentTopicStart,
            int currentTopicEnd, int index,
            List<Map<String, Object>> currentList) {

        // Same logic as getStartNos, reading each Topic from the map's "topic" entry; index plays
        // the role of currentPosition.
        List<String> stringList = new ArrayList<String>();
        if ((currentList.size() == 1 && currentTopicStart != -1)
                || (currentList.size() == 0)) {

            for (int i = 0; i < mMaxTopicNo; i++) {
                stringList.add((i + 1) + "");
            }

        } else {
            Topic topic = new Topic();
            topic.setTopicBegin(0);
            topic.setTopicEnd(0);

            int currentBeginNo, lastEndNo = 0, minNo;
            for (int i = 0; i < currentList.size(); i++) {
                if (i == index) {
                    continue;
                }
                // Each map must hold a Topic under "topic"; the cast throws ClassCastException for
                // any other type.
                Topic _Topic = (Topic) currentList.get(i).get("topic");
                currentBeginNo = _Topic.getTopicBegin();
                lastEndNo = topic.getTopicEnd();
                minNo = currentBeginNo - lastEndNo;
                for (int k = 1; k < minNo; k++) {
                    stringList.add((lastEndNo + k) + "");
                }
                topic = _Topic;// 指向当前题型
            }

            // 最大题号
            int maxNo;
            // When the edited entry is the last one, the tail starts after the second-to-last end,
            // as in getStartNos.
            if (currentList.size() > 1 && currentList.size() - 1 == index) {
                maxNo = ((Topic) (currentList.get(currentList.size() - 2)
                        .get("topic"))).getTopicEnd() + 1;
            } else {
                maxNo = ((Topic) (currentList.get(currentList.size() - 1)
                        .get("topic"))).getTopicEnd() + 1;

            }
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
    public static List<String> getEndNosByMap(int currentTopicStart, int index,
            List<Map<String, Object>> currentList) {

        // Same logic as getEndNos over map entries; a start equal to an existing bound again falls
        // through to the start-to-200 fallback.
        List<String> stringList = new ArrayList<String>();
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

            if (stringList.size() == 0) {
                for (int i = currentTopicStart; i <= mMaxTopicNo; i++) {
                    stringList.add(i + "");
                }
            }

        }
        return stringList;
    }

    /**
     * 获取当前题号区间 min值
     * @param topicModels
     * @return int currentMinNo 当前的编号
     */
    public static int getCurrentMinNo(List<TopicModel> topicModels) {
        // Returns the number after the last element's end, and 1 for an empty list. Example: a
        // last topic ending at 20 gives 21. Only the last element is read, so this is the next
        // number after the whole paper only when that element has the highest end.
        int currentMinNo = 1;
        if (topicModels.size() > 0) {
            Topic topic = topicModels.get(topicModels.size() - 1).getTopic();
            currentMinNo = topic.getTopicEnd() + 1;
        }
        return currentMinNo;
    }

    /**
     * 获取当前题号区间max值
     * @param topics
     * @return int currentMaxNo 排序后最后一题的结束题号
     */
    public static int getCurrentMaxNo(List<Topic> topics) {
        int currentMaxNo = 0;
        if ((topics != null) && (topics.size() != 0)) {
            // Sorts the caller's list in place with TopicCollections(false), then reads the last
            // element's end; a null or empty list gives 0.
            Collections.sort(topics, new TopicCollections(false));
            currentMaxNo = topics.get(topics.size() - 1).getTopicEnd();
        }
        return currentMaxNo;
    }

    /**
     * 获取到卷子的题目数
     * @param topics
     * @return 题目数量
     */
    public static int getTopicCount(List<Topic> topics) {
        int topicCount = 0;
        if ((topics != null) && (topics.size() != 0)) {
            for (Topic topic : topics) {
                // Type 3 topics are left out; each other topic adds end - begin + 1, so a range
                // from 1 to 5 adds 5.
                if (topic.getTopicType() != 3) {
                    topicCount = topicCount + (topic.getTopicEnd() - topic.getTopicBegin() + 1);
                }
            }
        }
        return topicCount;
    }

    /**
     * 判断题目是否可用
     * @param min
     * @param max
     * @param position
     * @param topics
     * @return boolean
     */
    public static boolean judgeIsAvailableTopic(int min, int max, int position, List<Topic> topics) {
        boolean isAvailableTopic = true;
        // Checks each number in min..max against every topic except the one at position and
        // returns false on the first hit. If min > max the loop never runs and the result is true.
        // Example: min 4 and max 6 against [6-10] fail at 6.
        for (int i = min; i <= max; i++) {
            // 判断要作答的区间中是否有已存在 x 到 y 的数字
            for (int j = 0; j < topics.size(); j++) {
                if (j != position) {
                    Topic topic = topics.get(j);
                    // 不可用则退出判断
                    if (i >= topic.getTopicBegin() && i <= topic.getTopicEnd()) {
                        isAvailableTopic = false;
                        return isAvailableTopic;
                    }

                }
            }
        }
        return isAvailableTopic;
    }

    /**
     * 获取小题总分数，总分
     * @param topics
     * @return float
     */
    public static float getSubTopicTotalScore(List<Topic> topics) {
        float subTopicTotalScore = 0;
        if (topics == null) {
            subTopicTotalScore = 0;
        } else {
            for (Topic topic : topics) {
                int type = topic.getTopicType();
                if (type == 3) {
                    // Only type 3 topics count; each adds its point times its range size. Example:
                    // point 2 over 3 to 6 gives 2 × 4 = 8.
                    float subTopicScore = topic.getTopicPoint() * (topic.getTopicEnd() - topic.getTopicBegin() + 1);
                    subTopicTotalScore = subTopicTotalScore + subTopicScore;
                }
            }
        }
        return subTopicTotalScore;
    }

    /**
     * 判断试卷是否有 小题
     * @param topics
     * @return 有 true 反之 false
     */
    public static boolean isHaveSubTopic(List<Topic> topics) {
        boolean isHaveSubTopic = false;
        if (topics != null) {
            for (Topic topic : topics) {
                // True on the first type 3 topic; a null or empty list gives false.
                if (topic.getTopicType() == 3) {
                    isHaveSubTopic = true;
                    break;
                }
            }
        }
        return isHaveSubTopic;
    }

    /**
     * 判断试卷是否有 题目
     * @param topics
     * @return 有 true 反之 false
     */
    public static boolean isHaveObjTopic(List<Topic> topics) {
        boolean isHaveObjTopic = false;
        if (topics != null) {
            for (Topic topic : topics) {
                // True on the first topic whose type is not 3, the opposite test to
                // isHaveSubTopic; a null or empty list gives false.
                if (topic.getTopicType() != 3) {
                    isHaveObjTopic = true;
                    break;
                }
            }
        }
        return isHaveObjTopic;
    }
}
