/*
 * Shows a dialog with an optional title, an optional bitmap image and up to two buttons, built
 * from the dialog_two_code layout. The constructor inflates the layout and looks up the views, but
 * the chainable setters only store values. Nothing reaches the views until show() runs
 * createDialog(), which hides each part whose value or listener is null. Callers configure first
 * and then call show(), and setters called after a show take effect on the next show.
 */
package com.lanrimex.yeah100.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrimex.yeah100.R;

/**
 * 二维码对话框
 */
public class TwoCodeDialog extends Dialog implements DialogInterface {
    /**
     * These equal DialogInterface.BUTTON_NEGATIVE (-2) and BUTTON_POSITIVE (-1), so a listener can
     * compare its which argument against either set of constants.
     */
    public static final int BUTTON_CANCEL = -2;
    public static final int BUTTON_CONFIRM = -1;
    private TextView mTitleTv;
    private ImageView mTwoCodeIv;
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
    private Bitmap mTwoCodeBitmap;

    /**
     * @param context       上下文
     * @param title         标题
     * @param twoCodeBitmap 二维码图片
     */
    public TwoCodeDialog(Context context, String title, Bitmap twoCodeBitmap) {
        super(context, R.style.MyDialog);
        // The layout must be set before the findViewById calls below, or they would find nothing
        // and the view fields would stay null.
        setContentView(R.layout.dialog_two_code);

        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTwoCodeIv = (ImageView) findViewById(R.id.two_code_iv);
        mConfirmBtn = (Button) findViewById(R.id.confirm_btn);
        mCancelBtn = (Button) findViewById(R.id.cancel_btn);
        // Title and bitmap are only stored here, not applied; a null for either hides that part
        // when the dialog is shown.
        mTitle = title;
        mTwoCodeBitmap = twoCodeBitmap;
    }

    /**
     * 确认按钮
     *
     * @param btnName       按钮名称
     * @param onClickListener 点击事件
     */
    public TwoCodeDialog setOnConfirmButton(String btnName,
                                              OnClickListener onClickListener) {
        // The name is used only when the listener is non-null; with a null listener the confirm
        // button is hidden whatever the name.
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
    public TwoCodeDialog setOnCancelButton(String btnName,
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
    public TwoCodeDialog setTitle(String title) {
        // This takes a String, so it overloads rather than overrides
        // Dialog.setTitle(CharSequence); it feeds the title view inside the layout and leaves the
        // window title untouched.
        this.mTitle = title;
        return this;
    }

    /**
     * 二维码图片
     *
     * @param twoCodeBitmap
     * @return
     */
    public TwoCodeDialog setBitmap(Bitmap twoCodeBitmap) {
        this.mTwoCodeBitmap = twoCodeBitmap;
        return this;
    }

    @Override
    public void show() {
        // The views are filled right before showing, so each show reflects the latest setter
        // values.
        createDialog();
        super.show();
    }

    /**
     * 创建Dialog
     *
     * @return myAlertDialog 自定义的Dialog
     */
    private TwoCodeDialog createDialog() {

        // The divider under the title follows the title's visibility, so no lone line remains when
        // there is no title.
        if (mTitle == null) {
            mTitleTv.setVisibility(View.GONE);
            findViewById(R.id.top_divider).setVisibility(View.GONE);
        } else {
            mTitleTv.setText(mTitle);
            mTitleTv.setVisibility(View.VISIBLE);
            findViewById(R.id.top_divider).setVisibility(View.VISIBLE);
        }

        if (mTwoCodeBitmap == null) {
            mTwoCodeIv.setVisibility(View.GONE);
        } else {
            mTwoCodeIv.setImageBitmap(mTwoCodeBitmap);
            mTwoCodeIv.setVisibility(View.VISIBLE);
        }

        if (onConfirmListener != null) {
            mConfirmBtn.setText(mConfirmName);
            mConfirmBtn.setVisibility(View.VISIBLE);
            // The click only forwards to the listener with BUTTON_CONFIRM and does not dismiss the
            // dialog, so the listener must call dismiss() itself if the dialog should close.
            mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onConfirmListener.onClick(TwoCodeDialog.this, BUTTON_CONFIRM);
                }
            });
        } else {
            mConfirmBtn.setVisibility(View.GONE);
        }

        if (onCancelListener != null) {
            mCancelBtn.setText(mCancelName);
            mCancelBtn.setVisibility(View.VISIBLE);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onCancelListener.onClick(TwoCodeDialog.this, BUTTON_CANCEL);
                }
            });
        } else {
            mCancelBtn.setVisibility(View.GONE);
        }
        return this;
    }



}
