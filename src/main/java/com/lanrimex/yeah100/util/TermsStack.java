/*
 * Works like SystemApp, but keeps its own separate instance and stack, so finishing these
 * activities leaves those registered there untouched.
 */
package com.lanrimex.yeah100.util;

import android.app.Activity;

import java.util.Stack;

public class TermsStack {

    private static TermsStack mInstance;
    private Stack<Activity> statck ;

    private TermsStack() {
        statck = new Stack<Activity>();

    }

    public static synchronized TermsStack getInstance() {
        if (mInstance == null) {
            mInstance = new TermsStack();
        }

        return mInstance;
    }

    public void addStack(Activity activity)
    {
        statck.add(activity);
    }

    public void delActivity(Activity activity)
    {
        statck.remove(activity);
    }

    public void exitSystem()
    {
        // Entries are only finished, not removed; each activity has to call delActivity itself.
        for(Activity activity:statck)
        {
            if(activity != null)
            {
                activity.finish();
            }
        }
    }
}
