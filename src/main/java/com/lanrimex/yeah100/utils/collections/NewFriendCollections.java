/*
 * Orders NewFriend entries by numeric status. Status 2, or a status that falls back to 2 when
 * parsed, sorts after all other statuses. Other statuses are ordered by their difference, and
 * isDesc negates the final result.
 */
package com.lanrimex.yeah100.utils.collections;

import com.lanrimex.yeah100.entity.NewFriend;
import com.lanrimex.yeah100.utils.StringUtil;

import java.util.Comparator;

/**
 * 新朋友-集合类
 * @ClassName NewFriendCollections
 */
public class NewFriendCollections implements Comparator<NewFriend> {
    private boolean isDesc = false;

    public NewFriendCollections(boolean isDesc) {
        this.isDesc = isDesc;
    }

    @Override
    public int compare(NewFriend lhsNewFriend, NewFriend rhsNewFriend) {
    	int statusLhs = StringUtil.parseInt(lhsNewFriend.getStatus(), 2);
    	int statusRhs = StringUtil.parseInt(rhsNewFriend.getStatus(), 2);
        int flag = 0;
        // For statuses 0 and 2 ascending, flag is -1, so status 0 comes first; descending turns it
        // into 1.
        if(statusLhs == 2 && statusRhs != 2){
        	flag = 1;
        }else if(statusLhs != 2 && statusRhs == 2){
        	flag = -1;
        }else{
        	flag = statusLhs - statusRhs;
        }
        if(isDesc){
        	flag = -flag;
        }
        return flag;
    }
}
