package com.lanrimex.yeah100.util.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * 加载提示框
 */
public class LoadDialog {
	/** 进度框 */
	public ProgressDialog pd;

	/**
	 * 隐藏构造方法
	 */
	private LoadDialog() {
	}

	/**
	 * 显示加载提示框
	 * @param context 活动
	 * @param title 提示框标题
	 * @param message 提示信息
	 * @return
	 */
	public static LoadDialog show(Context context, CharSequence title, CharSequence message) {
		// Back key and outside touch both leave this dialog open; only dismiss() closes it.
		return show(context, title, message, false, false, null);
	}

	/**
	 * 显示加载提示框
	 * @param context 上下文 
	 * @param title 提示框标题
	 * @param message 提示信息
	 * @param indeterminate 是否无限循环
	 * @return
	 */
	public static LoadDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
		return show(context, title, message, indeterminate, false, null);
	}
	
	/**
	 * 显示加载提示框
	 * @param context 上下文
	 * @param title 提示框标题
	 * @param message 提示信息
	 * @param indeterminate 是否无限循环
	 * @param cancelable 是否可以取消
	 * @return
	 */
	public static LoadDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
		return show(context, title, message, indeterminate, cancelable, null);
	}
	
	/**
	 * 显示加载提示框
	 * @param context 上下文
	 * @param title 提示框标题
	 * @param message 提示信息
	 * @param queue 请求队列
	 * @return
	 */
	public static LoadDialog show(Context context, CharSequence title, CharSequence message, final RequestQueue queue) {
		return show(context, title, message, false, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling drops every pending request of the shared RequestQueue, so no answer
				// reaches a handler after the user gave up; the queue itself keeps running.
				cancelAll(queue);
			}
		});
	}
	
	/**
	 * 显示加载提示框
	 * @param context 上下文
	 * @param title 提示框标题
	 * @param message 提示信息
	 * @param backCancelable 是否允许取消
	 * @param queue 请求队列
	 * @return
	 */
	public static LoadDialog show(Context context, CharSequence title, CharSequence message, boolean backCancelable, final RequestQueue queue) {
		// With backCancelable false the back key cannot cancel, so cancelAll is never reached
		// this way.
		return show(context, title, message, false, backCancelable, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelAll(queue);
			}
		});
	}

	private static void cancelAll(RequestQueue queue) {
		queue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
	}
	/**
	 * 显示加载提示框
	 * @param context 上下文
	 * @param title 提示框标题
	 * @param message 提示信息
	 * @param backCancelable 返回键是否可以取消
	 * @param listener 取消监听
	 * @return
	 */
	public static LoadDialog show(Context context, CharSequence title, CharSequence message, boolean backCancelable, DialogInterface.OnCancelListener listener) {
		return show(context, title, message, false, backCancelable, listener);
	}

	/**
	 * 显示加载提示框
	 * @param context 上下文
	 * @param title 标题
	 * @param message 提示信息
	 * @param indeterminate 是否无限循环
	 * @param backCancelable 返回键是否可以取消
	 * @param listener 取消监听
	 * @return
	 */
	public static LoadDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean backCancelable, DialogInterface.OnCancelListener listener) {
		LoadDialog loadDialog = new LoadDialog();
		loadDialog.pd = new ProgressDialog(context);
		loadDialog.pd.setTitle(title);
		loadDialog.pd.setMessage(message);
		loadDialog.pd.setIndeterminate(indeterminate);
		loadDialog.pd.setCancelable(backCancelable);
		// Outside touches never cancel, whatever backCancelable says.
		loadDialog.pd.setCanceledOnTouchOutside(false);
		// A null listener is allowed, and is what the simpler overloads pass.
		loadDialog.pd.setOnCancelListener(listener);
		loadDialog.pd.show();
		return loadDialog;
	}
	
	/**
	 * 隐藏提示框
	 * @param loadDialog
	 */
	public static void dismiss(LoadDialog loadDialog) {
		// Null-tolerant, so callers may pass a dialog that was never shown.
		if (loadDialog != null && loadDialog.pd != null) {
			loadDialog.pd.dismiss();
		}
	}
}
