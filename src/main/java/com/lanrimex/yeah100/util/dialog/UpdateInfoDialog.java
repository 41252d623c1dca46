/*
 * Shows a version-update dialog from the dialog_update_info layout. It has an optional title, an
 * optional message that can carry drawables on its four sides, up to two caller-defined buttons,
 * and a fixed update_version view that opens a download link. Setters only store values, and
 * show() calls createDialog() to copy them into the views, hiding each part whose text or listener
 * is null. The download URL is read from Yeah100.versionInfo at click time, not when the dialog is
 * built, so it must be set before the user taps the update view.
 */
package com.lanrimex.yeah100.util.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.R;

/**
 * 版本更新信息对话框
 */
public class UpdateInfoDialog extends Dialog implements DialogInterface {
    /**
     * These equal DialogInterface.BUTTON_NEGATIVE (-2) and BUTTON_POSITIVE (-1), the values passed
     * as which to the button listeners.
     */
    public static final int BUTTON_CANCEL = -2;
    public static final int BUTTON_CONFIRM = -1;
    private TextView mTitleTv;
    private TextView mMsgTv;
    /**
     * 按钮
     */
    private Button mConfirmBtn;
    private Button mCancelBtn;
    private OnClickListener onConfirmListener;
    private OnClickListener onCancelListener;
    /**
     * 按钮名称
     */
    private String mConfirmName;
    private String mCancelName;
    /**
     * 填充内容
     */
    private String mTitle;
    private String mMsg;

    private Drawable mLeftD;
    private Drawable mTopD;
    private Drawable mRightD;
    private Drawable mBottomD;

    /**
     * @param context 上下文
     */
    public UpdateInfoDialog(Activity context) {
        // Delegates with a null title and message, so both stay hidden unless set before show().
        this(context, null, null);
    }

    /**
     * @param context 上下文
     * @param title   标题
     * @param msg     消息
     */
    public UpdateInfoDialog(Activity context, String title, String msg) {
        super(context, R.style.MyDialog);
        // The layout must be in place before the findViewById lookups below, including the
        // update_version view that gets its click handler here.
        setContentView(R.layout.dialog_update_info);

        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mMsgTv = (TextView) findViewById(R.id.msg_tv);

        mConfirmBtn = (Button) findViewById(R.id.confirm_btn);
        mCancelBtn = (Button) findViewById(R.id.cancel_btn);

        //下载版本更新包
        findViewById(R.id.update_version).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The URL is fetched when the view is clicked, so a change to Yeah100.versionInfo
                // after construction is still picked up; an ACTION_VIEW intent leaves it to the
                // system to choose an app that opens the URL.
                Uri uri = Uri.parse(Yeah100.versionInfo.getUrl());
                Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
                // Reads the context field assigned at the end of this constructor; no click can
                // happen before the constructor finishes, so the field is set by then.
                UpdateInfoDialog.this.context.startActivity(downloadIntent);
            }
        });

        this.mTitle = title;
        this.mMsg = msg;
        this.context = context;
    }
    /**
     * The field is declared after the constructor, but its null initializer runs before the
     * constructor body. The assignment made in the constructor is therefore kept, not overwritten.
     */
    private Context context = null;

    /**
     * 确认按钮
     *
     * @param btnName       按钮名称
     * @param onClickListener 点击事件
     */
    public UpdateInfoDialog setOnConfirmButton(String btnName,
                                           OnClickListener onClickListener) {
        this.mConfirmName = btnName;
        this.onConfirmListener = onClickListener;
        return this;
    }

    /**
     * 取消按钮
     *
     * @param btnName       按钮名称
     * @param onClickListener 点击事件
     */
    public UpdateInfoDialog setOnCancelButton(String btnName,
                                          OnClickListener onClickListener) {
        this.mCancelName = btnName;
        this.onCancelListener = onClickListener;
        return this;
    }

    /**
     * 标题
     *
     * @param title 标题
     * @return
     */
    public UpdateInfoDialog setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    /**
     * 消息内容
     *
     * @param msg 消息
     * @return
     */
    public UpdateInfoDialog setMessage(String msg) {
        this.mMsg = msg;
        return this;
    }

    /**
     * 消息内容及其四周的图片
     *
     * @param msg     消息
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @return
     */
    public UpdateInfoDialog setMessage(String msg, Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // The drawables stay until this method is called again; the one-argument setMessage later
        // changes only the text and keeps them.
        this.mMsg = msg;
        this.mLeftD = left;
        this.mTopD = top;
        this.mRightD = right;
        this.mBottomD = bottom;
        return this;
    }

    @Override
    public void show() {
        createDialog();
        super.show();
    }

    /**
     * 创建Dialog
     *
     * @return myAlertDialog 自定义的Dialog
     */
    private UpdateInfoDialog createDialog() {

        if (mTitle == null) {
            mTitleTv.setVisibility(View.GONE);
            findViewById(R.id.top_divider).setVisibility(View.GONE);
        } else {
            mTitleTv.setVisibility(View.VISIBLE);
            findViewById(R.id.top_divider).setVisibility(View.VISIBLE);
            mTitleTv.setText(mTitle);
        }

        if (mMsg == null) {
            mMsgTv.setVisibility(View.GONE);
        } else {
            mMsgTv.setVisibility(View.VISIBLE);
            mMsgTv.setText(mMsg);
        }
        // Runs on every show even when all four are null, which clears every side.
        // setCompoundDrawables draws each drawable at the bounds it already has, so callers need
        // to set bounds before passing them in.
        mMsgTv.setCompoundDrawables(mLeftD, mTopD, mRightD, mBottomD);
        if (onConfirmListener != null) {
            mConfirmBtn.setVisibility(View.VISIBLE);
            mConfirmBtn.setText(mConfirmName);
            // A click forwards to the listener with BUTTON_CONFIRM and leaves dismissing the
            // dialog to that listener.
            mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onConfirmListener.onClick(UpdateInfoDialog.this, BUTTON_CONFIRM);
                }
            });
        } else {
            mConfirmBtn.setVisibility(View.GONE);
        }

        if (onCancelListener != null) {
            mCancelBtn.setVisibility(View.VISIBLE);
            mCancelBtn.setText(mCancelName);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onCancelListener.onClick(UpdateInfoDialog.this, BUTTON_CANCEL);
                }
            });
        } else {
            mCancelBtn.setVisibility(View.GONE);
        }
        return this;
    }

}
