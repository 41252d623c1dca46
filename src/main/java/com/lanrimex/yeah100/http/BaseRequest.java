/*
 * Base for request builders: it inherits endpoint constants from HttpURL, offers timeout, retry
 * and backoff constants for Volley retry policies, builds headers from the global login token, and
 * reports a failed request by logging it, closing the loading dialog and showing a toast.
 */
package com.lanrimex.yeah100.http;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.Yeah100;

import java.util.HashMap;
import java.util.Map;

public class BaseRequest extends HttpURL{

	//9s超时重试
	public static final int DEFAULT_TIMEOUT_9S = 9 * 1000;

	//10秒超时重试
	public static final int DEFAULT_TIMEOUT_MS10 = 10 * 1000;

	//15秒超时重试
	public static final int DEFAULT_TIMEOUT_MS_2 = 15 * 1000;

	//20秒超时重试
	public static final int DEFAULT_TIMEOUT_MS = 20 * 1000;

	//60秒超时重试
	public static final int DEFAULT_TIMEOUT_MS60 = 60 * 1000;

	//重试3次
	public static final int DEFAULT_MAX_RETRIES = 3;

	//重试1次
	public static final int DEFAULT_MAX_RETRIES1 = 1;

	/**
	 * A backoff multiplier of 0 keeps every retry at the same timeout; with DEFAULT_TIMEOUT_MS and
	 * DEFAULT_MAX_RETRIES a request may wait 20000 ms on each of up to four attempts.
	 */
	public static final float DEFAULT_BACKOFF_MULT = 0f;

	// 设置是否增加请求头
	private boolean mIsAddHeader = true;

	/**
	 * 添加请求头
	 * 
	 * @return
	 */
	public Map<String, String> addRequestHeader() {
		Map<String, String> params = new HashMap<String, String>();
		// Yeah100.loginInfo must be non-null here; a null tokenId, or mIsAddHeader set false,
		// yields an empty header map.
		if (mIsAddHeader && Yeah100.loginInfo.tokenId != null) {
			params.put("tokenId", Yeah100.loginInfo.tokenId);
		}
		return params;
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
		LogUtil.e(message, error);
		LoadDialog.dismiss(dialog);
		// Timeouts and lost connections get fixed messages; any other error shows the caller's
		// message.
		if (error instanceof TimeoutError) {
			MyToast.showShort(context, "网络不给力哦~~~");
		} else if (error instanceof NoConnectionError) {
			MyToast.showShort(context, "网络已断开");
		} else {
			MyToast.showShort(context, message);
		}
		return 1;
	}
	
}
