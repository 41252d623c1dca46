/*
 * Holds the Intent extra keys, request codes and flag values that the app's screens pass to each
 * other. It also has static helpers that start or finish activities and start or stop services by
 * class. Animated navigation goes through startActivity or finishActivity. Each calls
 * startActivity or finish first and then the matching transition helper. That order matters
 * because overridePendingTransition only affects the transition the activity has just started or
 * finished.
 */
package com.lanrimex.yeah100.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.utils.constant.AnimEnum;

public class IntentUtil {
    /**
     * Keys for Intent extras; a value only arrives if the sender and the receiver use the same
     * constant.
     */
    public static final String POSITION = "position";
    public static final String EXAMINATION_ID = "examinationId";
    public static final String IS_PUBLISH = "isPublish";
    public static final String IS_SHARE = "isShare";
    public static final String TEACHER_LIST = "TEACHER_LIST";
    public static final String CHECKED_TEACHERS = "checkedTeachers";
    public static final String STUDENT_NUM = "student_num";
    public static final String COUNTRY_MODEL = "country_model";
    public static final String CLASS_LIST = "CLASS_LIST";
    public static final String CLASS_ID = "classId";
    public static final String FLAG = "flag";
    public static final String FRIENDS = "friends";
    public static final String FRIEND_ID = "friendId";
    public static final String FRIEND_IS_UPDATE = "friendIsUpdate";
    public static final String IS_UPDATE = "isUpdate";

    public static final String CLASS = "ClassManageActivity.clazz";
    public static final String EXAMINATION = "FragmentExam.examination";
    public static final String FRIEND = "FragmentExam.friend";
    public static final String COUNTRY_RULES = "country_rules";

    /**
     * Request codes a caller can pass to startActivityForResult and compare in onActivityResult;
     * 256 keeps the user-update code apart from the small class codes 1 to 3.
     */
    public static final int USER_UPDATE_ACTIVITY = 256;
    public static final int CLASS_NAME_UPDATE_ACTIVITY = 1;
    public static final int CLASS_STUDENT_LIST_ACTIVITY = 2;
    public static final int JOIN_CLASS_ACTIVITY = 3;

    /**
     * Hex codes 4097 to 4100, one per editable profile field, so a single result handler can tell
     * which field came back.
     */
    public static final int PHONE_UPDATE = 0X1001;
    public static final int MAIL_UPDATE = 0X1002;
    public static final int NICKNAME_UPDATE = 0X1003;
    public static final int MOTTO_UPDATE = 0X1004;

    /**
     * Values for the FLAG extra that tell a question screen which list it is showing.
     */
    public static final int OBJECTIVE_TOPICS_FLAG = 1;
    public static final int QUESTION_LIST_FLAG = 2;
    public static final int ERROR_QUESTION_LIST_FLAG = 3;

    public static final String OBJECTIVE_TOPICS = "ObjectiveTopics";
    public static final String QUESTIONS = "questions";

    public static final int ADD_FRIEND_ACTIVITY_FLAG = 0X300;
    public static final int LIST_FRIEND_ACTIVITY_FLAG = 0X301;
    public static final int E_CREATE_FLAG = 0X302;
    public static final int E_CLASS_LIST_FLAG = 0X303;
    public static final int E_CREATE_FLAG2 = 0X304;
    public static final int E_CREATE_FLAG3 = 0X305;

    public static final int E_MENU_ACTIVITY_REQUEST_CODE = 0X304;
    public static final int SCAN_FRIEND_REQUEST_CODE = 0X305;

    /**
     * Activity跳转
     *
     * @param <T>
     * @param srcAct
     *            原Activity
     * @param decClazz
     *            目标Activity
     * @param isSrcFinish
     *            是否关闭原Activity
     */
    public static <T> void startActivity(Activity srcAct, Class<T> decClazz,
                                         boolean isSrcFinish, AnimEnum animEnum) {
        Intent intent = new Intent(srcAct, decClazz);
        srcAct.startActivity(intent);
        // overridePendingTransition has to follow startActivity directly to apply to this launch;
        // a null or unlisted animEnum leaves the system default animation.
        startActivityTransition(srcAct, animEnum);

        // Finishing after the start takes the source out of the back stack, so Back from the new
        // screen skips it.
        if (isSrcFinish) {
            srcAct.finish();
        }
    }

    public static <T> void startActivity(Context context, Class<T> clazz) {
        Intent intent = new Intent(context, clazz);
        // Plain launch: no transition is applied and the caller stays open.
        context.startActivity(intent);
    }

    public static <T> void finishActivity(Activity act,AnimEnum animEnum)
    {
        // finish runs first so that the close transition below applies to this exit.
        act.finish();
        closeActivityTransition(act, animEnum);
    }

    public static <T> void startService(Context context,Class<T> clazz)
    {
        // Calling startService on a service that is already running delivers the Intent again
        // through onStartCommand instead of creating a second instance.
        Intent intent = new Intent(context,clazz);
        context.startService(intent);
    }

    public static <T> void stopService(Context context,Class<T> clazz)
    {
        // stopService stops the service however many times it was started.
        Intent intent = new Intent(context,clazz);
        context.stopService(intent);
    }

    public static void startActivityTransition(Activity act,AnimEnum animEnum)
    {
        // The enter animation is the first argument and the exit animation the second. The
        // vertical and horizontal cases play a translate resource on the new screen over
        // static_anim on the old one, and ALPHA uses the alpha pair for both.
        if(animEnum == AnimEnum.TRANSLATE_VERTICAL)
        {
            act.overridePendingTransition(R.anim.translate_up, R.anim.static_anim);
        } else if(animEnum == AnimEnum.TRANSLATE_HORIZONTAL)
        {
            act.overridePendingTransition(R.anim.translate_left, R.anim.static_anim);
        } else if(animEnum == AnimEnum.ALPHA)
        {
            act.overridePendingTransition(R.anim.base_alpha_in, R.anim.base_alpha_out);
        }
    }

    public static void closeActivityTransition(Activity act,AnimEnum animEnum)
    {
        // Mirrors the open transitions: the screen being revealed stays static while the closing
        // one plays translate_down or translate_right. ALPHA and any other value keep the system
        // default.
        if(animEnum == AnimEnum.TRANSLATE_VERTICAL)
        {
            act.overridePendingTransition(R.anim.static_anim, R.anim.translate_down);
        } else if(animEnum == AnimEnum.TRANSLATE_HORIZONTAL)
        {
            act.overridePendingTransition(R.anim.static_anim, R.anim.translate_right);
        }
    }
}
