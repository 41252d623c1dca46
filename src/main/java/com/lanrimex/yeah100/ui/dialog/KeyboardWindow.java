/*
 * A popup numeric keypad for typing a score with at most one decimal place, whose preview and next
 * buttons call listeners set by the caller. Digit and dot keys carry their character as a view
 * tag. onClick appends tagged input under length and decimal rules, and handles untagged buttons
 * (preview, next, delete, clear) by view id. The first press of any button wipes the prefilled
 * text and its background, which isAllClean tracks. getScore turns the current text into a Float,
 * and dismissing the popup resets the host activity window's alpha to 1.
 */
package com.lanrimex.yeah100.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.StringUtil;

public class KeyboardWindow extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private View popupView;
    private OnPreviewListener onPreviewListener;
    private OnNextListener onNextListener;
    private EditText inputContentTv;
    private TextView previewBt;
    private TextView nextBt;
    private LinearLayout deletBt;//删除按钮
    private boolean isAllClean;//是否全部被清零
    private TextView titleTv;

    /**
     * The activity is kept only by the dismiss listener, which restores its window alpha.
     */
    public KeyboardWindow(Context context, final Activity activity, String title) {
        super(context);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.dialog_keyboard, null);
        // 布局与KeyboardDialog共用，其确定/取消一栏在这里不用
        popupView.findViewById(R.id.keyboard_dialog_bar).setVisibility(View.GONE);

        TextView key0 = (TextView) popupView.findViewById(R.id.keyboard_0);
        // A tag marks a character key; onClick treats any view with a tag as input and any view
        // without one as a command.
        key0.setTag("0");
        key0.setOnClickListener(this);

        TextView key1 = (TextView) popupView.findViewById(R.id.keyboard_1);
        key1.setTag("1");
        key1.setOnClickListener(this);

        TextView key2 = (TextView) popupView.findViewById(R.id.keyboard_2);
        key2.setTag("2");
        key2.setOnClickListener(this);

        TextView key3 = (TextView) popupView.findViewById(R.id.keyboard_3);
        key3.setTag("3");
        key3.setOnClickListener(this);

        TextView key4 = (TextView) popupView.findViewById(R.id.keyboard_4);
        key4.setTag("4");
        key4.setOnClickListener(this);

        TextView key5 = (TextView) popupView.findViewById(R.id.keyboard_5);
        key5.setTag("5");
        key5.setOnClickListener(this);

        TextView key6 = (TextView) popupView.findViewById(R.id.keyboard_6);
        key6.setTag("6");
        key6.setOnClickListener(this);

        TextView key7 = (TextView) popupView.findViewById(R.id.keyboard_7);
        key7.setTag("7");
        key7.setOnClickListener(this);

        TextView key8 = (TextView) popupView.findViewById(R.id.keyboard_8);
        key8.setTag("8");
        key8.setOnClickListener(this);

        TextView key9 = (TextView) popupView.findViewById(R.id.keyboard_9);
        key9.setTag("9");
        key9.setOnClickListener(this);

        TextView keyDian = (TextView) popupView.findViewById(R.id.keyboard_dian);
        keyDian.setTag(".");
        keyDian.setOnClickListener(this);

        TextView clearBt = (TextView) popupView.findViewById(R.id.keyboard_clear);
        clearBt.setOnClickListener(this);

        // True until the first click, so text placed by setInputContent is replaced by the first
        // key rather than extended.
        isAllClean = true;
        inputContentTv = (EditText) popupView.findViewById(R.id.dialog_score_et);

        previewBt = (TextView) popupView.findViewById(R.id.preview_bt);
        previewBt.setOnClickListener(this);
        nextBt = (TextView) popupView.findViewById(R.id.next_bt);
        nextBt.setOnClickListener(this);

        deletBt = (LinearLayout) popupView.findViewById(R.id.delete_bt);
        deletBt.setOnClickListener(this);

        titleTv = (TextView) popupView.findViewById(R.id.title_tv);
        titleTv.setText(title);

        this.setContentView(popupView);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setAnimationStyle(R.style.PopupAnimation);
        // A non-null, fully transparent background lets outside touches dismiss the popup on older
        // platform versions while drawing nothing itself.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

        this.setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {
                WindowManager.LayoutParams att = activity.getWindow().getAttributes();
                att.alpha = 1f;
                activity.getWindow().setAttributes(att);
            }
        });
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public void setInputContent(String content) {
        inputContentTv.setText(content);
    }

    /**
     * Passes 0.0f as the default argument to StringUtil.parseFloat; for example, "12.5" gives
     * 12.5.
     */
    public Float getScore() {
        String scoreStr = inputContentTv.getText().toString();
        return StringUtil.parseFloat(scoreStr, 0.0f);
    }

    public void setPreviewListener(OnPreviewListener previewListener) {
        this.onPreviewListener = previewListener;
    }

    public void setPreviewText(String text) {
        previewBt.setText(text);
    }

    public void setNextListener(OnNextListener nextListener) {
        this.onNextListener = nextListener;
    }

    public void setNextText(String text) {
        nextBt.setText(text);
    }

    public interface OnPreviewListener {
        public void preview();
    }

    public interface OnNextListener {
        public void next();
    }

    @Override
    public void onClick(View v) {
        // This runs for every button, preview and next included, so the first press of either sees
        // an empty field.
        if (isAllClean) {
            inputContentTv.setBackground(null);
            inputContentTv.setText("");
            isAllClean = false;
        }
        String number = (String) v.getTag();
        String scoreStr = inputContentTv.getText().toString();
        if (number != null) {
            // "0.0" is replaced outright by the pressed key; for example, pressing 7 gives "7"
            // rather than "0.07".
            if (scoreStr.equals("0.0")) {
                inputContentTv.setText(number);
            } else if (scoreStr.contains(".") && number.equals(".")) {
                // 已有小数点，忽略重复输入
            } else {
                int indexOf = scoreStr.indexOf('.');
                if (indexOf != -1) {
                    // behindNumber includes the dot, so length 1 means no decimal digit yet: "12."
                    // plus 3 gives "12.3", while "12.3" (".3", length 2) rejects any further key.
                    String behindNumber = scoreStr.substring(indexOf, scoreStr.length());
                    if (behindNumber.length() > 1) {
                        MyToast.showLong(mContext, "小数点保留一位小数");
                        return;
                    }
                    String beginNumber = scoreStr.substring(0, indexOf);
                    if (beginNumber.length() > 6) {
                        MyToast.showLong(mContext, "分值超出限制");
                        return;
                    }
                } else {
                    // Without a dot the text can grow to six characters: "12345" plus 6 gives
                    // "123456", after which every key, the dot included, is rejected.
                    if (scoreStr.length() >= 6) {
                        MyToast.showLong(mContext, "分值超出限制");
                        return;
                    }
                }
                // Keeps "0" from becoming "00"; other keys after a lone zero are appended, so "0"
                // plus 5 gives "05".
                if (!(scoreStr.equals("0") && number.equals("0"))) {
                    inputContentTv.setText(scoreStr + number);
                }
            }
        } else {
            switch (v.getId()) {
                case R.id.preview_bt:
                    if (onPreviewListener != null) {
                        onPreviewListener.preview();
                    }
                    break;
                case R.id.next_bt:
                    if (onNextListener != null) {
                        onNextListener.next();
                    }
                    break;
                case R.id.delete_bt:
                    // Removes only the last character and does nothing on an empty field.
                    if (scoreStr.length() > 0) {
                        inputContentTv.setText(scoreStr.substring(0, scoreStr.length() - 1));
                    }
                    break;
                case R.id.keyboard_clear:
                    inputContentTv.setText("");
                    break;

            }
        }
    }
}
