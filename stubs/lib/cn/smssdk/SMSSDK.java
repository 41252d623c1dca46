// Stand-in for Mob SMSSDK (cn.smssdk), not served by Maven. It sends no SMS: asking for a code
// answers with a UserInterruptException (the callers' "SMS verification switched off" case); the
// country list holds China (+86) with its mobile-number rule. Answers come on a background thread.
package cn.smssdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    private static final int RESULT_ERROR = 0;
    private static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;

    private static final List<EventHandler> HANDLERS = new CopyOnWriteArrayList<EventHandler>();

    /** The app key and secret are not used: there is no SMS service behind this stand-in. */
    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static void registerEventHandler(EventHandler handler) {
        if (!HANDLERS.contains(handler)) {
            HANDLERS.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        HANDLERS.remove(handler);
    }

    /** Answers event 1 with a list of maps holding "zone" (dial code) and "rule" (number pattern). */
    public static void getSupportedCountries() {
        ArrayList<HashMap<String, Object>> countries = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> china = new HashMap<String, Object>();
        china.put("zone", "86");
        china.put("rule", "^1[3-9]\\d{9}$");
        countries.add(china);
        post(EVENT_GET_SUPPORTED_COUNTRIES, RESULT_COMPLETE, countries);
    }

    /** No SMS is sent: answers EVENT_GET_VERIFICATION_CODE with a UserInterruptException. */
    public static void getVerificationCode(String zone, String phone) {
        post(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new UserInterruptException());
    }

    private static void post(final int event, final int result, final Object data) {
        new Thread("SMSSDK") {
            @Override
            public void run() {
                for (EventHandler handler : HANDLERS) {
                    handler.afterEvent(event, result, data);
                }
            }
        }.start();
    }
}
