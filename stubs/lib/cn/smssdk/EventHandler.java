// Stand-in for Mob SMSSDK (cn.smssdk), not served by Maven: the callback of SMSSDK's events.
package cn.smssdk;

public abstract class EventHandler {

    /** Called off the main thread; result is SMSSDK.RESULT_COMPLETE or else data is a Throwable. */
    public abstract void afterEvent(int event, int result, Object data);
}
