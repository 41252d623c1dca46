/*
 * Orders topics by their starting number. A null start is mapped to -1, so such topics lead an
 * ascending sort, and descending order negates the difference.
 */
package com.lanrimex.yeah100.util.collections;

import com.lanrimex.yeah100.entity.marking.Topic;

import java.util.Comparator;

public class TopicCollections implements Comparator<Topic> {
	
	private boolean isDesc = false;
	
	public TopicCollections(boolean isDesc) {
		this.isDesc = isDesc;
	}

	@Override
	public int compare(Topic lhsTopic, Topic rhsTopic) {
		
		int flag = 0;
		
		Integer left = lhsTopic.getTopicBegin();
		Integer right = rhsTopic.getTopicBegin();
		
		left = left == null ? -1 : left;
		right = right == null ? -1 : right;
		
		// For example, starting numbers 5 and 3 give 2 when ascending and -2 when descending.
		flag = left.intValue() - right.intValue();
		
		if (isDesc) { //降序
			flag = -flag;
		}
		
		return flag;
	}

}
