/*
 * Holds the Intent extra keys and request or result codes shared between screens, plus helpers
 * that start or finish activities and services. The animated helpers call
 * overridePendingTransition immediately after startActivity or finish, which is when Android
 * applies the given transition. startActivityTransition and closeActivityTransition map each
 * AnimEnum value to a pair of enter and exit animation resources.
 */
package com.lanrimex.yeah100.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.utils.constant.AnimEnum;

/**
 * 传递对象
 */
public class IntentUtil {
    public static final String FRIEND = "FragmentExam.friend";
    public static final String EXAMINATION = "FragmentExam.examination";
    public static final String QUESTION = "question";
    public static final String CLASS = "ClassManageActivity.clazz";
    /**
     * Request and result codes compare as plain ints, so a value only means something within the
     * activity that receives it; several here share values, for example CLASS_NAME_UPDATE_ACTIVITY
     * and OBJECTIVE_TOPICS_FLAG are both 0x01.
     */
    public static final int USER_UPDATE_ACTIVITY = 0x100;//用户个人信息修改后返回值
    public static final int CLASS_NAME_UPDATE_ACTIVITY = 0x01;//创建班级修改后返回值
    public static final int CLASS_STUDENT_LIST_ACTIVITY = 0x02;//班级学生列表界面结束后返回值
    public static final int JOIN_CLASS_ACTIVITY = 0x03;
    
    public static final String COUNTRY_MODEL = "country_model";
    public static final String POSITION = "position";
    public static final String FRIENDS = "friends";
    public static final String EXAMINATION_ID = "examinationId";
    public static final String CHECKED_TEACHERS = "checkedTeachers";
    public static final String QUESTIONS = "questions";
    public static final String IS_PUBLISH = "isPublish";
    public static final String CLASS_LIST = "CLASS_LIST";
    public static final String TEACHER_LIST = "TEACHER_LIST";
    public static final String TOPIC = "topic";
    
    public static final String QUESTIONLIST = "questionlist";
    public static final String QUESTIONLISTIMAGE = "questionlist.image";
    public static final String QUESTIONLISTIMAGEINDEX = "questionlist.image.index";
    public static final String QUESTION_IS_UPDATE = "QUESTION_IS_UPDATE";
    public static final String QUESTION_IMAGE = "question_image";
    public static final String QUESTION_TAG_ID = "question_tag_id";
    public static final String STUDENT_ANSWER = "student_answer";
    public static final String STANDARD_ANSWER = "standard_answer";
    public static final String QUESTION_UPLOAD_URL = "question_upload_url";
    public static final String STUDENT_NUM = "student_num";
    public static final String SINGLE_UPLOAD = "single_upload";
    public static final String CLASS_ID = "classId";
    public static final String FRIEND_ID = "friendId";
    public static final String FRIEND_IS_UPDATE = "friendIsUpdate";
    public static final String QUESTION_UPDATE = "question_update";
    public static final String IS_UPDATE = "isUpdate";

    public static final String OBJECTIVE_TOPICS = "ObjectiveTopics";//答案

    public static final String FLAG = "flag";

    public static final String COUNTRY_RULES = "country_rules";//城市 国家列表规则

    public static final String IS_SHARE = "isShare";//是否分享考试

    /**
     * Codes for the profile field editors, 0x1001 to 0x1004; each differs from every other code in
     * this class.
     */
    public static final int NICKNAME_UPDATE= 0x1003;
    public static final int MAIL_UPDATE= 0x1002;
    public static final int PHONE_UPDATE= 0x1001;
    public static final int MOTTO_UPDATE = 0x1004;

    //跳转回执 
    public static final int E_MENU_ACTIVITY_REQUEST_CODE = 0x304;

    //添加好友
    public static final int ADD_FRIEND_ACTIVITY_FLAG = 0x300;
    //添加好友列表
    public static final int LIST_FRIEND_ACTIVITY_FLAG = 0x301;

    //客观题列表
    public static final int OBJECTIVE_TOPICS_FLAG = 0x01;
    //主观题列表
    public static final int QUESTION_LIST_FLAG = 0x02;
    //错题列表
    public static final int ERROR_QUESTION_LIST_FLAG = 0x03;

    public static final int E_CREATE_FLAG = 0x302;
    //查看指定考试列表
    public static final int E_CLASS_LIST_FLAG = 0x303;
    /**
     * Same value as E_MENU_ACTIVITY_REQUEST_CODE, and E_CREATE_FLAG3 equals
     * SCAN_FRIEND_REQUEST_CODE (0x305); an onActivityResult that receives both codes of a pair
     * sees the same number for each.
     */
    public static final int E_CREATE_FLAG2 = 0x304;
    public static final int E_CREATE_FLAG3 =  0x305;
    public static final int SCAN_FRIEND_REQUEST_CODE = 0x305;

    /**
     * 页面跳转
     * @param srcAct
     * @param decClazz
     * @param isSrcFinish
     * @param animEnum
     */
    public static <T> void startActivity(Activity srcAct, Class<T> decClazz, boolean isSrcFinish, AnimEnum animEnum){
        // Starts first, then sets the transition, then finishes the source if asked; the
        // transition has to follow startActivity directly to take effect.
        Intent intent = new Intent(srcAct, decClazz);
        srcAct.startActivity(intent);

        startActivityTransition(srcAct, animEnum);
        if(isSrcFinish){
            srcAct.finish();
        }
    }

    /**
     * 页面跳转
     * @param srcAct
     * @param decClazz
     * @param isSrcFinish
     */
    public static <T> void startActivity(Activity srcAct, Class<T> decClazz, boolean isSrcFinish){
        Intent intent = new Intent(srcAct, decClazz);
        srcAct.startActivity(intent);

        if(isSrcFinish){
            srcAct.finish();
        }
    }


    /**
     * 从Context跳转页面
     * @param clazz
     */
    public static <T> void startActivity(Context context, Class<T> clazz){
        Intent intent = new Intent(context, clazz);
        context.startActivity(intent);
    }

    /**
     * 结束Activity，执行动画
     * @param act
     */
    public static <T> void finishActivity(Activity act, AnimEnum animEnum){
        // finish comes before closeActivityTransition so the exit animation replaces the default
        // one for this finish.
        act.finish();
        closeActivityTransition(act, animEnum);
    }

    /**
     * 结束Activity，不执行动画
     * @param act
     */
    public static <T> void finishActivity(Activity act){
        act.finish();
    }

    /**
     * 启动Service
     * @param context
     * @param clazz
     */
    public static <T> void startService(Context context, Class<T> clazz){
        Intent intent = new Intent(context,clazz);
        context.startService(intent);
    }
    
    /**
     * 关闭Service
     * @param context
     * @param clazz
     */
    public static <T> void stopService(Context context, Class<T> clazz){
        Intent intent = new Intent(context,clazz);
        context.stopService(intent);
    }

    /**
     * 开始跳转效果
     * @param act
     * @param animEnum
     */
    public static void startActivityTransition(Activity act, AnimEnum animEnum){
        // Entering screens slide in from below or from the right, or fade; for the slides the old
        // screen holds still. Any other value, including null, leaves the system default.
        if(animEnum == AnimEnum.TRANSLATE_VERTICAL){
            act.overridePendingTransition(R.anim.translate_up, R.anim.static_anim);
        }else if(animEnum == AnimEnum.TRANSLATE_HORIZONTAL){
            act.overridePendingTransition(R.anim.translate_left, R.anim.static_anim);
        }else if(animEnum == AnimEnum.ALPHA){
            act.overridePendingTransition(R.anim.base_alpha_in, R.anim.base_alpha_out);
        }
    }

    /**
     * 结束跳转效果
     * @param act
     * @param animEnum
     */
    public static void closeActivityTransition(Activity act, AnimEnum animEnum){
        // Mirror of startActivityTransition for closing: the finishing screen slides down or right
        // while the one beneath stays. ALPHA has no branch here, so closing with it uses the
        // system default.
        if(animEnum == AnimEnum.TRANSLATE_VERTICAL){
            act.overridePendingTransition(R.anim.static_anim, R.anim.translate_down);
        }else if(animEnum == AnimEnum.TRANSLATE_HORIZONTAL){
            act.overridePendingTransition(R.anim.static_anim, R.anim.translate_right);
        }
    }


}
