/*
 * Guide screen whose handlers open the activation, join-class and friend-list screens, each with a
 * horizontal slide animation. The handlers are public and take a View, which is the form Android
 * requires for handlers named in a layout's onClick attribute.
 */
package com.lanrimex.yeah100.act.about;

import android.os.Bundle;
import android.view.View;

import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.act.classmanage.JoinClassActivity;
import com.lanrimex.yeah100.act.setting.ActivateActivity;
import com.lanrimex.yeah100.act.setting.FriendListActivity;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.utils.constant.RoleEnum;

/**
 * 使用说明界面
 * 
 */
public class UserGuideActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
    }
    
    /**
     * 激活老师身份
     * @param v
     */
    public void activate(View v) {
        // An already activated user gets only a toast and no navigation.
        if (Yeah100.isActivated()) {
            MyToast.showLong(mContext, "您已激活老师身份");
        } else {
            IntentUtil.startActivity(this, ActivateActivity.class, false,
                    AnimEnum.TRANSLATE_HORIZONTAL);
        }
    }
    
    /**
     * 加入新班级
     * @param v
     */
    public void joinClass(View v) {
        // Only the TEACHER role is blocked; any other value of mRoleEnum, including null, opens
        // the join-class screen.
        if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
            MyToast.showLong(mContext, "您是老师身份，不能加入班级！");
        } else {
            IntentUtil.startActivity(this, JoinClassActivity.class, false,
                    AnimEnum.TRANSLATE_HORIZONTAL);
        }
    }
    
    /**
     * 加为好友
     * @param v
     */
    public void addFriend(View v) {
        // Unlike the other two handlers, this one has no role or activation check.
        IntentUtil.startActivity(this, FriendListActivity.class, false,
                AnimEnum.TRANSLATE_HORIZONTAL);
    }
    
    /**
     * 返回
     * @param v
     */
    public void headerBack(View v) {
        // Closes this screen with the same horizontal animation used to open the others.
        IntentUtil.finishActivity(this, AnimEnum.TRANSLATE_HORIZONTAL);
    }
}
