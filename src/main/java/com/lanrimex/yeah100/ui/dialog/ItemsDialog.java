/*
 * Presents a single-choice list of strings in a custom AlertDialog layout, optionally with a score
 * entry row, a confirm button and a clear action. Setters store the title, items and listeners,
 * and show() runs createDialog to push them into the views. Picking a row or pressing confirm
 * calls the stored DialogInterface.OnClickListener and then dismisses the dialog. Two constructor
 * flags decide whether the score row appears and whether it accepts plain text. They are also
 * copied into static fields that the one-argument constructor reads back, so that constructor
 * reuses the flags of the last dialog built, or false before any.
 */
package com.lanrimex.yeah100.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.utils.ResourcesUtil;

import java.util.List;

public class ItemsDialog extends AlertDialog implements DialogInterface {

    private TextView mTitleTv;
    private ListView mSingleLv;
    private Context mContext;
    private String mTitle;
    private List<String> mItems;
    private OnClickListener onClickListener;
    private OnClickListener onConfirmListener;
    private String mConfirmName;
    private LinearLayout mScoreLl;
    private EditText mScoreEt;
    private Button mSuerBt;
    private TextView mCleanTv;
    private View mContentView;
    private boolean mScoreIsPut;
    private boolean mTopicType;

    public static final int BUTTON_CONFIRM = -1;
    public static final int BUTTON_CANCEL = -2;
    /**
     * These hold the flags from the most recent four-argument construction for the one-argument
     * constructor to reuse, and all instances share them.
     */
    private static boolean ScoreIsPut = false;
    private static boolean topicType = false;

    public ItemsDialog(Context context, String title, boolean topicType, boolean ScoreIsPut) {
        super(context, R.style.MyDialog);
        mContext = context;
        // The view is inflated into a field rather than set by resource id, so onCreate can
        // install this same instance again.
        mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_single, null);
        setContentView(mContentView);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mSingleLv = (ListView) findViewById(R.id.single_lv);
        mScoreLl = (LinearLayout) findViewById(R.id.scorce_put);
        mScoreEt = (EditText) findViewById(R.id.scorceEt);
        mSuerBt = (Button) findViewById(R.id.sure);
        mCleanTv = (TextView) findViewById(R.id.dialog_single_clean_tv);
        // Stays hidden until setCleanOnClickListener receives a non-null listener.
        mCleanTv.setVisibility(View.GONE);

        mTitle = title;
        ItemsDialog.ScoreIsPut = ScoreIsPut;
        ItemsDialog.topicType = topicType;
        mScoreIsPut = ScoreIsPut;
        mTopicType = topicType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mContentView);
    }

    public ItemsDialog(Context context) {
        // If another dialog was last built with topicType and ScoreIsPut true, this one also shows
        // a text score field.
        this(context, null, topicType, ScoreIsPut);
    }

    public ItemsDialog notifyDataSetChanged() {
        if (singleAdapter != null) {
            singleAdapter.notifyDataSetChanged();
        }
        return this;
    }

    public ItemsDialog setOnConfirmButton(String confirm,
                                          OnClickListener listener) {
        this.mConfirmName = confirm;
        this.onConfirmListener = listener;
        return this;
    }

    public ItemsDialog setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public ItemsDialog setItems(List<String> items,
                                OnClickListener listener) {
        this.mItems = items;
        this.onClickListener = listener;
        return this;
    }

    /**
     * Returns the raw field text, which is empty when nothing was typed; parsing is left to the
     * caller.
     */
    public String getScore() {
        return mScoreEt.getText().toString();
    }

    public EditText getScoreEt() {
        return mScoreEt;
    }

    public void setCleanOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            mCleanTv.setVisibility(View.VISIBLE);
            mCleanTv.setOnClickListener(listener);
        } else {
            mCleanTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        createDialog();
        super.show();
    }

    /**
     * A null title hides the view; otherwise only the text is set, so the view keeps the
     * visibility from the layout.
     */
    private ItemsDialog createDialog() {
        if (mTitle == null) {
            mTitleTv.setVisibility(View.GONE);
        } else {
            mTitleTv.setText(mTitle);
        }
        // The score row and text input type are only ever switched on here; otherwise the layout's
        // defaults stay.
        if (mScoreIsPut) {
            mScoreLl.setVisibility(View.VISIBLE);
        }
        if (mTopicType) {
            mScoreEt.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        if (mItems == null) {
            mSingleLv.setVisibility(View.GONE);
        } else {
            mSingleLv.setAdapter(singleAdapter);
        }

        if (onClickListener != null) {
            mSingleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onClickListener.onClick(ItemsDialog.this, position);
                    ItemsDialog.this.dismiss();
                }
            });
        }
        if (onConfirmListener != null) {
            // The label and handler are set only when a confirm listener exists, and that listener
            // always receives BUTTON_CONFIRM as its which argument.
            mSuerBt.setText(mConfirmName);
            mSuerBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onConfirmListener.onClick(ItemsDialog.this, BUTTON_CONFIRM);
                    ItemsDialog.this.dismiss();

                }
            });
        }
        return this;
    }


    /**
     * Builds a fresh TextView for every row instead of reusing convertView, with its height from
     * dialog_single_item_height, 10 px side padding and 15 sp text.
     */
    BaseAdapter singleAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(mContext);
            tv.setWidth(ListView.LayoutParams.MATCH_PARENT);
            tv.setHeight((int) ResourcesUtil.getDimension(mContext, R.dimen.dialog_single_item_height));
            tv.setPadding(10, 0, 10, 0);
            tv.setTextSize(15);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextColor(Color.BLACK);
            tv.setText(mItems.get(position));
            tv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.message_double_selector));
            return tv;
        }
    };

    /**
     * Overrides AlertDialog's own list so callers get the list from the custom layout.
     */
    @Override
    public ListView getListView() {
        return mSingleLv;
    }
}
