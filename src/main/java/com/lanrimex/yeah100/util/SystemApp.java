/*
 * Keeps one process-wide stack of open activities so they can all be finished at once. Activities
 * register with addStack and remove themselves with delActivity.
 */
package com.lanrimex.yeah100.util;

import android.app.Activity;

import java.util.Stack;

public class SystemApp {

    private static SystemApp mInstance;
    private Stack<Activity> statck ;

    private SystemApp() {
        statck = new Stack<Activity>();
    }

    /**
     * synchronized makes the lazy creation run only once, even when two threads call at the same
     * time.
     */
    public static synchronized SystemApp getInstance() {
        if (mInstance == null) {
            mInstance = new SystemApp();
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
        // The stack is not emptied here; entries stay until each activity removes itself.
        for(Activity activity:statck)
        {
            if(activity != null)
            {
                activity.finish();
            }
        }
    }
}
