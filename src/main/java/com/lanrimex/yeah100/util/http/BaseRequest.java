/*
 * Supplies shared helpers for Volley-based network requests. It holds default timeout and retry
 * values, builds the header map that carries the login token, and provides error paths that close
 * a loading dialog and tell the user what went wrong. Network failures go through disposeError,
 * which uses fixed text for timeouts and lost connections and the caller's text otherwise. The
 * six-argument disposeError and the deprecated disposeResultCode2 send their text through showMsg,
 * so callers choose toast, prompt dialog, both or neither; disposeResultCode2 maps a server result
 * code to its describe text.
 */
package com.lanrimex.yeah100.util.http;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lanrimex.yeah100.http.HttpURL;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.dialog.PromptDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求基类
 */
public class BaseRequest extends HttpURL {
    /**
     * The values are in milliseconds: 60000 is 60 seconds, 15000 is 15 seconds and 9000 is 9
     * seconds.
     */
    public final static int DEFAULT_TIMEOUT_MS = 60000;
    public final static int DEFAULT_TIMEOUT_MS_2 = 15000;
    public final static int DEFAULT_TIMEOUT_9S = 9000;

    /**
     * In terms of Volley's DefaultRetryPolicy, a maximum of 0 retries means a single attempt, and
     * a backoff multiplier of 0 keeps the timeout from growing between attempts.
     */
    public final static int DEFAULT_MAX_RETRIES = 0;
    public final static float DEFAULT_BACKOFF_MULT = 0f;

    /**
     * When false, addRequestHeader returns an empty map even if a token is present.
     */
    private boolean mIsAddHeader = true;

    /**
     * 请求头
     *
     * @return
     */
    public Map<String, String> addRequestHeader() {
        // A new map is built on each call, so a caller may add its own headers to it without
        // affecting other requests.
        Map<String, String> headers = new HashMap<String, String>();

        if (mIsAddHeader) {
            // When tokenId is null the map stays empty rather than holding a null value under the
            // tokenId key.
            if (Yeah100.loginInfo.tokenId != null) {
                // The header name is literally tokenId and its value is the token string taken
                // unchanged from Yeah100.loginInfo.
                headers.put("tokenId", Yeah100.loginInfo.tokenId);
                LogUtil.d("-------> tokenId added");
            }
        }

        return headers;
    }

    /**
     * 处理网络异常
     * 
     * @param context
     * @param dialog
     * @param error
     * @param message
     * @return
     */
    public int disposeError(Context context, LoadDialog dialog,
            VolleyError error, String message) {
        // Logging and dismissing the loading dialog come before the toast, so the loading dialog
        // does not stay on screen behind the message.
        LogUtil.e(message, error);
        LoadDialog.dismiss(dialog);
        // TimeoutError and NoConnectionError get fixed texts. Any other VolleyError, such as a
        // server or parse error, falls through to the caller's message, which is then both logged
        // and shown.
        if (error instanceof TimeoutError) {
            MyToast.showShort(context, "网络不给力哦~~~");
        } else if (error instanceof NoConnectionError) {
            MyToast.showShort(context, "网络已断开");
        } else {
            MyToast.showShort(context, message);
        }
        // Returns 1 for every error type, so the value only marks that handling finished and says
        // nothing about which case ran.
        return 1;
    }

    /**
     * 错误处理
     *
     * @param context        Activity or Context
     * @param loadDialog     dialog
     * @param error          错误
     * @param errorMsg       错误信息
     * @param isToastShow    是否弹出个土土显示
     * @param isPromptDialog 是否弹出提示对话框
     * @return 1：处理完成
     */
    public int disposeError(Context context, LoadDialog loadDialog, VolleyError error, String errorMsg, boolean isToastShow, boolean isPromptDialog) {
        // Same flow as the four-argument version, but the text goes through showMsg. Passing false
        // for both flags logs the error and closes the loading dialog without telling the user
        // anything.
        LogUtil.e(errorMsg, error);
        LoadDialog.dismiss(loadDialog);
        if (error instanceof TimeoutError) {
            // Timeouts also print the stack trace to standard error, on top of the LogUtil entry
            // above.
            error.printStackTrace();
            showMsg(context, "网络不给力哦~~~", isToastShow, isPromptDialog);
        } else if (error instanceof NoConnectionError) {
            showMsg(context, "网络已断开", isToastShow, isPromptDialog);
        } else {
            // Example: a server error with errorMsg "load failed" and isToastShow true logs "load
            // failed" with the error and shows the same text as a long toast.
            showMsg(context, errorMsg, isToastShow, isPromptDialog);
        }
        return 1;
    }

    /**
     * 上层错误处理
     *
     * @param context        Activity or Context
     * @param resultCode     状态码
     * @param errorMsg       错误信息
     * @param isToastShow    是否弹出个土土显示
     * @param isPromptDialog 是否弹出提示对话框
     * @return 始终为 null
     */
    @Deprecated
    public ResultCode disposeResultCode2(Context context, String resultCode, String errorMsg, boolean isToastShow, boolean isPromptDialog) {
        ResultCode currentResultCode = null;
        // A null code shows nothing at all, not even errorMsg, and falls straight to the return.
        if (resultCode != null) {
            // Codes are compared with equals against each constant's resultCode string, in the
            // order listed. result_ok is matched too, so its describe text is shown just like an
            // error text when either flag is set.
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                showMsg(context, ResultCode.result_ok.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                // Example: a code equal to result_000001E.resultCode shows
                // result_000001E.describe, and errorMsg is ignored for every matched code.
                showMsg(context, ResultCode.result_000001E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_000002E.resultCode)) {
                showMsg(context, ResultCode.result_000002E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_000003E.resultCode)) {
                showMsg(context, ResultCode.result_000003E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_000004E.resultCode)) {
                showMsg(context, ResultCode.result_000004E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_000005E.resultCode)) {
                showMsg(context, ResultCode.result_000005E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_000006E.resultCode)) {
                showMsg(context, ResultCode.result_000006E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_000007E.resultCode)) {
                showMsg(context, ResultCode.result_000007E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_000008E.resultCode)) {
                showMsg(context, ResultCode.result_000008E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_000009E.resultCode)) {
                showMsg(context, ResultCode.result_000009E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_000010E.resultCode)) {
                showMsg(context, ResultCode.result_000010E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_000011E.resultCode)) {
                showMsg(context, ResultCode.result_000011E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
                showMsg(context, ResultCode.result_000012E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_100001E.resultCode)) {
                showMsg(context, ResultCode.result_100001E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_100002E.resultCode)) {
                showMsg(context, ResultCode.result_100002E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_100003E.resultCode)) {
                showMsg(context, ResultCode.result_100003E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_100004E.resultCode)) {
                showMsg(context, ResultCode.result_100004E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_100005E.resultCode)) {
                showMsg(context, ResultCode.result_100005E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_100006E.resultCode)) {
                showMsg(context, ResultCode.result_100006E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_100007E.resultCode)) {
                showMsg(context, ResultCode.result_100007E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_100008E.resultCode)) {
                showMsg(context, ResultCode.result_100008E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_100009E.resultCode)) {
                showMsg(context, ResultCode.result_100009E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_100010E.resultCode)) {
                showMsg(context, ResultCode.result_100010E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_100011E.resultCode)) {
                showMsg(context, ResultCode.result_100011E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_100012E.resultCode)) {
                showMsg(context, ResultCode.result_100012E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_100013E.resultCode)) {
                showMsg(context, ResultCode.result_100013E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_100014E.resultCode)) {
                showMsg(context, ResultCode.result_100014E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_100015E.resultCode)) {
                showMsg(context, ResultCode.result_100015E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_100016E.resultCode)) {
                showMsg(context, ResultCode.result_100016E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_100017E.resultCode)) {
                showMsg(context, ResultCode.result_100017E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_100018E.resultCode)) {
                showMsg(context, ResultCode.result_100018E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_100019E.resultCode)) {
                showMsg(context, ResultCode.result_100019E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_200001E.resultCode)) {
                showMsg(context, ResultCode.result_200001E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_200002E.resultCode)) {
                showMsg(context, ResultCode.result_200002E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_200003E.resultCode)) {
                showMsg(context, ResultCode.result_200003E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_200004E.resultCode)) {
                showMsg(context, ResultCode.result_200004E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_200005E.resultCode)) {
                showMsg(context, ResultCode.result_200005E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_200006E.resultCode)) {
                showMsg(context, ResultCode.result_200006E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
                showMsg(context, ResultCode.result_300001E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_300002E.resultCode)) {
                showMsg(context, ResultCode.result_300002E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_300003E.resultCode)) {
                showMsg(context, ResultCode.result_300003E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_300004E.resultCode)) {
                showMsg(context, ResultCode.result_300004E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_300005E.resultCode)) {
                showMsg(context, ResultCode.result_300005E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_300006E.resultCode)) {
                showMsg(context, ResultCode.result_300006E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_300007E.resultCode)) {
                showMsg(context, ResultCode.result_300007E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_300008E.resultCode)) {
                showMsg(context, ResultCode.result_300008E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_300009E.resultCode)) {
                showMsg(context, ResultCode.result_300009E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_300010E.resultCode)) {
                showMsg(context, ResultCode.result_300010E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_300011E.resultCode)) {
                showMsg(context, ResultCode.result_300011E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_300012E.resultCode)) {
                showMsg(context, ResultCode.result_300012E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_300013E.resultCode)) {
                showMsg(context, ResultCode.result_300013E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_300014E.resultCode)) {
                showMsg(context, ResultCode.result_300014E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_300015E.resultCode)) {
                showMsg(context, ResultCode.result_300015E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_300016E.resultCode)) {
                showMsg(context, ResultCode.result_300016E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_300017E.resultCode)) {
                showMsg(context, ResultCode.result_300017E.describe, isToastShow, isPromptDialog);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                showMsg(context, ResultCode.result_system_exception_999999E.describe, isToastShow, isPromptDialog);
            } else if (errorMsg != null) {
                showMsg(context, errorMsg, isToastShow, isPromptDialog);
            }
        }
        return currentResultCode;
    }

    /**
     * 本地消息显示方式
     *
     * @param context        Activity or Context
     * @param errorMsg       错误信息
     * @param isToastShow    是否弹出个土土显示
     * @param isPromptDialog 是否弹出提示对话框
     */
    private void showMsg(Context context, String errorMsg, boolean isToastShow, boolean isPromptDialog) {
        // The two flags are checked independently: both true shows a long toast and a prompt
        // dialog with the same text, and both false shows nothing.
        if (isToastShow) {//toash显示方式
            MyToast.showLong(context, errorMsg);
        }

        if (isPromptDialog) {//错误弹窗显示方式
            PromptDialog.showSimpleDialog(context, null, errorMsg);
        }
    }
}
