/*
 * Orders new-friend entries by their parsed status. Status 2 is kept apart from the rest, and the
 * whole result is reversed for descending order.
 */
package com.lanrimex.yeah100.util.collections;

import com.lanrimex.yeah100.entity.NewFriend;
import com.lanrimex.yeah100.utils.StringUtil;

import java.util.Comparator;

public class NewFriendCollections implements Comparator<NewFriend>{
	
	private boolean isDesc = false;
	
	public NewFriendCollections(boolean isDesc) {
		this.isDesc = isDesc;
	}
	
	@Override
	public int compare(NewFriend lhs, NewFriend rhs) {
		
		int flag = 0;
		
		int left = StringUtil.parseInt(lhs.getStatus(), 2);
		int right = StringUtil.parseInt(rhs.getStatus(), 2);
		
		//升序时将状态为2的好友置于后面
		if (left == 2 && right != 2) {
			
			flag = 1;
			
		} else if (left != 2 && right == 2) {
			
			flag = -1;
			
		} else {
			
			// Between two non-2 statuses the numeric difference decides, e.g. 0 against 1 gives
			// -1. Descending negation then also moves status 2 to the front.
			flag = left - right;
		}
		
		if (isDesc) { //降序
			flag = -flag;
		}
		
		return flag;
	}

}
