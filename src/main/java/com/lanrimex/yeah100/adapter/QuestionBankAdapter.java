/*
 * Shows the user's question tags as cards in a RecyclerView, where each card has an image, a name
 * that can be edited in place, and a delete action. Binding always puts a row in display mode.
 * Tapping the name switches to an edit box, and pressing Done sends a rename request through the
 * fragment's mRequest builder. Delete asks for confirmation, then sends a delete request. Tapping
 * the card opens the detail screen for result. Both requests share mQueue and store their progress
 * dialog in mLoadDialog, which the response handler dismisses in its finally block or which
 * disposeError receives on a network error.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.menu.FragmentQuestion;
import com.lanrimex.yeah100.act.questionlib.QuestionBankDetailActivity;
import com.lanrimex.yeah100.entity.constant.SubjectEnum;
import com.lanrimex.yeah100.entity.question.QuestionTag;
import com.lanrimex.yeah100.http.ImageRequest;
import com.lanrimex.yeah100.ui.CircleImageView;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.utils.KeyBoardUtils;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.constant.ResultCode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class QuestionBankAdapter extends RecyclerView.Adapter<QuestionBankAdapter.QuestionBankHolder> {

    private Context mContext;
    /**
     * The caller's list, held by reference, so removals and renames made here change that same
     * list in place.
     */
    private List<QuestionTag> mList;
    private LayoutInflater mLayoutInflater;
    private RequestQueue mQueue;
    /**
     * Holds only the latest progress dialog, and each response or error handler dismisses whatever
     * is stored here when it runs.
     */
    private LoadDialog mLoadDialog;
    /**
     * Supplies both the request builder mRequest and the activity that launches the detail screen.
     */
    private FragmentQuestion mFragment;
    private ImageRequest imageRequest;

    public QuestionBankAdapter(Context context, List<QuestionTag> list, FragmentQuestion fragment) {
        mContext = context;
        mList = list;
        mFragment = fragment;
        mLayoutInflater = LayoutInflater.from(mContext);
        // The lists' shared picture queue. The image loader and both tag requests use it.
        mQueue = ImageRequest.sharedQueue(context);
        imageRequest = ImageRequest.getInstance(mQueue);
    }

    @Override
    public QuestionBankHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_question_bank, parent, false);
        QuestionBankHolder viewHolder = new QuestionBankHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final QuestionBankHolder holder, final int position) {
        final QuestionTag questionTag = mList.get(position);
        // Holders are recycled, so every bind resets the row to display mode and closes the
        // keyboard; otherwise a row left editing could show another tag's edit box.
        holder.questionBankNameTv.setVisibility(View.VISIBLE);
        holder.questionBankNameEt.setVisibility(View.GONE);
        KeyBoardUtils.closeKeybord(holder.questionBankNameEt, mContext);
        holder.questionBankNameTv.setText(questionTag.getTagName());
        // The edit box is preloaded with the current name, so editing starts from it.
        holder.questionBankNameEt.setText(questionTag.getTagName());
        // Random subject color for the item's header background
        int result = new Random().nextInt(7) + 1;
        if (result == 1) {
            holder.operationLl.setBackgroundColor(SubjectEnum.CHINESE.color);
        } else if (result == 2) {
            holder.operationLl.setBackgroundColor(SubjectEnum.MATH.color);
        } else if (result == 3) {
            holder.operationLl.setBackgroundColor(SubjectEnum.ENGLISH.color);
        } else if (result == 4) {
            holder.operationLl.setBackgroundColor(SubjectEnum.PHYSICS.color);
        } else if (result == 5) {
            holder.operationLl.setBackgroundColor(SubjectEnum.POLITICS.color);
        } else if (result == 6) {
            holder.operationLl.setBackgroundColor(SubjectEnum.OTHER.color);
        } else if (result == 7) {
            holder.operationLl.setBackgroundColor(SubjectEnum.CHEMISTRY.color);
        }

        imageRequest.get(holder.questionFirstIv, questionTag.getImageUrl());
        // One listener class serves three views and dispatches on view id; the position captured
        // here is used later to index mList.
        holder.mItemCv.setOnClickListener(new MyOnclickListener(holder, position));
        holder.deletTv.setOnClickListener(new MyOnclickListener(holder, position));
        holder.questionBankNameTv.setOnClickListener(new MyOnclickListener(holder, position));
        holder.questionBankNameEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Only IME_ACTION_DONE is consumed (returns true); other editor actions return
                // false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    // Sends whatever the edit box holds at that moment, including an empty or
                    // unchanged name, together with the row's tag id and captured position.
                    updateQuestionLibTagRequest(questionTag.getTagId(), holder.questionBankNameEt.getText().toString(), position);
                    flag = true;
                }
                return flag;
            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Keeps the holder and the bind-time position, because the edit switch needs the holder's
     * views and the other actions need the list index.
     */
    class MyOnclickListener implements View.OnClickListener {

        private QuestionBankHolder viewHolder;
        private int position;

        public MyOnclickListener(QuestionBankHolder viewHolder, int position) {
            this.viewHolder = viewHolder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.question_bank_item_cv:
                    Intent questionIntent = new Intent(mContext, QuestionBankDetailActivity.class);
                    // The detail screen receives the tag id on its own under "question_tag_id" and
                    // the whole tag, serialized, under "question".
                    questionIntent.putExtra("question_tag_id", mList.get(position).getTagId());
                    questionIntent.putExtra("question", (Serializable) mList.get(position));
                    // Launched from the fragment's activity with request code 384, so the result
                    // goes to that activity's onActivityResult, not to this adapter.
                    mFragment.getActivity().startActivityForResult(questionIntent, 384);
                    break;
                case R.id.question_bank_name:
                    // Enters edit mode by hiding the label, showing the edit box, opening the
                    // keyboard, focusing it and placing the cursor after the last character; for a
                    // 5-character name the selection is set to 5.
                    viewHolder.questionBankNameTv.setVisibility(View.GONE);
                    viewHolder.questionBankNameEt.setVisibility(View.VISIBLE);
                    KeyBoardUtils.openKeybord(viewHolder.questionBankNameEt, mContext);
                    viewHolder.questionBankNameEt.requestFocus();
                    viewHolder.questionBankNameEt.requestFocusFromTouch();
                    viewHolder.questionBankNameEt.setSelection(viewHolder.questionBankNameEt.getText().toString().length());
                    break;
                case R.id.question_bank_delete:
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("确定要删除该标签吗？");
                    builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The delete call takes a list of ids, so a single tag is wrapped in a
                            // one-element list.
                            List<String> tagIds = new ArrayList<String>();
                            tagIds.add(mList.get(position).getTagId());
                            deleteQuestionTagRequest(tagIds, position);
                        }
                    });
                    // Cancelling only closes the dialog, and no request is sent.
                    builder.setNegativeButton("否", new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    break;
            }
        }
    }

    /**
     * Shows a progress dialog that is also given the queue, builds the request with the fragment's
     * mRequest, and enqueues it; a parsed response goes to deleteQuestionTagListener, and a Volley
     * error goes to disposeError with the dialog and a fallback message.
     */
    private void deleteQuestionTagRequest(List<String> tagIds, final int position) {
        mLoadDialog = LoadDialog.show(mContext, null, "删除中...", mQueue);
        JsonObjectRequest request = mFragment.mRequest.deleteQuestionTagRequest(tagIds, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                deleteQuestionTagListener(response, position);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mFragment.mRequest.disposeError(mContext, mLoadDialog, error, "删除题库失败");
            }
        });
        mQueue.add(request);
    }

    private void updateQuestionLibTagRequest(String tagId, final String tagName, final int position) {
        // Unlike the delete path, this progress dialog is shown without the queue argument.
        mLoadDialog = LoadDialog.show(mContext, null, "正在修改...");
        JsonObjectRequest request = mFragment.mRequest.updateQuestionLibTagRequest(tagId, tagName, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                updateQuestionLibTagListener(response, tagName, position);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mFragment.mRequest.disposeError(mContext, mLoadDialog, error, "修改标签名失败");
            }
        });
        mQueue.add(request);
    }

    public class QuestionBankHolder extends RecyclerView.ViewHolder {

        private ImageView questionFirstIv;
        private LinearLayout operationLl;
        private CircleImageView headIv;
        private TextView questionBankNameTv;
        private EditText questionBankNameEt;
        private TextView deletTv;
        private RelativeLayout mItemRl;
        private CardView mItemCv;

        /**
         * Looks up every child view once per holder so binds don't repeat findViewById.
         */
        public QuestionBankHolder(View itemView) {
            super(itemView);
            questionFirstIv = (ImageView) itemView.findViewById(R.id.question_bank_first_image);
            operationLl = (LinearLayout) itemView.findViewById(R.id.question_bank_operation);
            headIv = (CircleImageView) itemView.findViewById(R.id.question_bank_head);
            questionBankNameTv = (TextView) itemView.findViewById(R.id.question_bank_name);
            questionBankNameEt = (EditText) itemView.findViewById(R.id.question_bank_name_et);
            deletTv = (TextView) itemView.findViewById(R.id.question_bank_delete);
            mItemRl = (RelativeLayout) itemView.findViewById(R.id.question_bank_item_rl);
            mItemCv = (CardView) itemView.findViewById(R.id.question_bank_item_cv);
        }
    }

    /**
     * Reads "resultCode". On success it removes the entry and refreshes. The three known error
     * codes map to their own string resources, and any other code gets a generic failure toast. A
     * missing key or a non-string value throws, which is logged and reported as failure. finally
     * dismisses the dialog on every path.
     */
    private void deleteQuestionTagListener(JSONObject response, int position) {
        try {
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                mList.remove(position);
                // A full refresh rebinds every row, so each listener captures its shifted
                // position; after removing index 2, the row that was 3 is rebound as 2.
                notifyDataSetChanged();
                MyToast.showShort(mContext, "删除题库成功");
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09201_000001E);
            } else if (resultCode.equals(ResultCode.result_300026E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09202_300026E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_092099_999999E);
            } else {
                MyToast.showShort(mContext, "删除题库失败");
            }
        } catch (Exception e) {
            LogUtil.e("Json异常", e);
            MyToast.showShort(mContext, "删除题库失败");
        } finally {
            LoadDialog.dismiss(mLoadDialog);
        }
    }

    /**
     * Same shape as the delete handler. On success only the local tag's name is set to the sent
     * name, without a reload, and the refresh rebinds rows, which puts the edited row back in
     * display mode.
     */
    private void updateQuestionLibTagListener(JSONObject response, String tagName, int position) {
        try {
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                mList.get(position).setTagName(tagName);
                notifyDataSetChanged();
                MyToast.showShort(mContext, "修改标签名成功");
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09211_000001E);
            } else if (resultCode.equals(ResultCode.result_300029E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09212_300029E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_092199_999999E);
            } else {
                MyToast.showShort(mContext, "修改标签名失败");
            }
        } catch (Exception e) {
            LogUtil.e("Json异常", e);
            MyToast.showShort(mContext, "修改标签名失败");
        } finally {
            LoadDialog.dismiss(mLoadDialog);
        }
    }
}
