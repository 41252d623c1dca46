/*
 * Binds a list of ObjectiveTopic statistics into RecyclerView rows, one per question, showing its
 * sequence number, the standard answer decoded from a bit mask into letters, the failure rate as a
 * percentage and the pick count for each option from A to H. onCreateViewHolder inflates a row and
 * registers its MyHScrollView in a list shared with the caller. onBindViewHolder then fills the
 * row, and the fragment's own header views decide whether columns E to H are shown.
 * getStandardAnswer uses setReverse and setStandardAnswer to turn the mask into letters.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.statistics.FragmentTeacherError;
import com.lanrimex.yeah100.entity.statistics.ObjectiveTopic;
import com.lanrimex.yeah100.ui.MyHScrollView;
import com.lanrimex.yeah100.utils.StringUtil;

import java.text.DecimalFormat;
import java.util.List;

public class FragmentTeacherErrorAdapter extends RecyclerView.Adapter<FragmentTeacherErrorAdapter.TeacherErrorViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Row data, kept as the caller's own list and read by position in onBindViewHolder and
     * getItemCount.
     */
    private List<ObjectiveTopic> mList;
    /**
     * Caller-owned list; every created holder adds its scroll view here, so it grows once per
     * inflated row, not once per bind.
     */
    private List<MyHScrollView> myHScrollViews;
    private FragmentTeacherError mFragmentTeacherError;

    public FragmentTeacherErrorAdapter(Context context, List<MyHScrollView> hScrollViews, List<ObjectiveTopic> list, FragmentTeacherError fragmentTeacherError) {

        mList = list;
        mContext = context;
        myHScrollViews = hScrollViews;
        mFragmentTeacherError = fragmentTeacherError; //为了控制ViewHolder中的TextView的显示与隐藏
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public TeacherErrorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_statistics_teacher_error, parent, false);
        TeacherErrorViewHolder viewHolder = new TeacherErrorViewHolder(view);

        // Adding the view and then handing it this same list makes every row's MyHScrollView refer
        // to one shared list, which also holds the views added before and after it.
        myHScrollViews.add(viewHolder.myHScrollView);
        viewHolder.myHScrollView.setMyHScrollViews(myHScrollViews);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TeacherErrorViewHolder holder, int position) {

        ObjectiveTopic objectiveTopic = mList.get(position);

        holder.mQuestionNo.setText(objectiveTopic.getSequenceNo());

        String standardAnswer = getStandardAnswer(objectiveTopic.getStandardAnswer());
        holder.mStandardAnswer.setText(standardAnswer);

        //错误率
        DecimalFormat df = new DecimalFormat("#0.0");
        // The failure rate is treated as a fraction: it is scaled by 100 and formatted with one
        // decimal, so 0.256 shows "25.6%", and exactly zero is written directly as "0.0%".
        if (objectiveTopic.getFailureRate() * 100.0 == 0.0) {
            holder.mErrorRate.setText("0.0%");
        } else {
            holder.mErrorRate.setText(df.format(objectiveTopic.getFailureRate() * 100.0) + "%");
        }

        //ABCD
        holder.mSelectA.setText(objectiveTopic.getSubTotalOption1() + "");
        holder.mSelectB.setText(objectiveTopic.getSubTotalOption2() + "");
        holder.mSelectC.setText(objectiveTopic.getSubTotalOption3() + "");
        holder.mSelectD.setText(objectiveTopic.getSubTotalOption4() + "");
        //EFGH
        if (mFragmentTeacherError.mSelectE.getVisibility() == View.VISIBLE) {
            holder.mSelectE.setVisibility(View.VISIBLE);
            holder.mSelectE.setText(objectiveTopic.getSubTotalOption5() + "");
        }
        if (mFragmentTeacherError.mSelectF.getVisibility() == View.VISIBLE) {
            holder.mSelectF.setVisibility(View.VISIBLE);
            holder.mSelectF.setText(objectiveTopic.getSubTotalOption6() + "");
        }
        if (mFragmentTeacherError.mSelectG.getVisibility() == View.VISIBLE) {
            holder.mSelectG.setVisibility(View.VISIBLE);
            holder.mSelectG.setText(objectiveTopic.getSubTotalOption7() + "");
        }
        if (mFragmentTeacherError.mSelectH.getVisibility() == View.VISIBLE) {
            holder.mSelectH.setVisibility(View.VISIBLE);
            holder.mSelectH.setText(objectiveTopic.getSubTotalOption8() + "");
        }

        // Rows are striped by position: positions 0, 2, ... get e_student_item_double and
        // positions 1, 3, ... get e_student_item_single.
        if ((position + 1) % 2 == 0) {
            holder.mItemLl.setBackgroundColor(mContext.getResources().getColor(R.color.e_student_item_single));
        } else {
            holder.mItemLl.setBackgroundColor(mContext.getResources().getColor(R.color.e_student_item_double));
        }
    }


    /**
     * 标准答案
     * @param sNumber
     * @return
     */
    private String getStandardAnswer(String sNumber) {
        String strReturn = null;
        // Each set bit of the parsed number marks a correct option, with the lowest bit as A and
        // bit 7 as H; -1, the default handed to parseInt, yields an empty answer.
        int number = StringUtil.parseInt(sNumber, -1);
        if (number == -1) {
            strReturn = "";
        } else {
            String binaryString = Integer.toBinaryString(number);//十进制转二进制
            char[] binarys = binaryString.toCharArray();//二进制顺序
            StringBuffer sbuf = new StringBuffer();

            // Reversing the digits puts the lowest bit first, so index j stands for option j; for
            // example, 13 is "1101", reversed to "1011", which gives A, C and D, so the answer is
            // "ACD".
            char[] reverseBinarys = setReverse(binarys);
            for (int j = 0; j < reverseBinarys.length; j++) {
                int binary = Integer.parseInt(reverseBinarys[j] + "");
                switch (j) {
                    case 0:
                        setStandardAnswer(sbuf, binary, "A");
                        break;
                    case 1:
                        setStandardAnswer(sbuf, binary, "B");
                        break;
                    case 2:
                        setStandardAnswer(sbuf, binary, "C");
                        break;
                    case 3:
                        setStandardAnswer(sbuf, binary, "D");
                        break;
                    case 4:
                        setStandardAnswer(sbuf, binary, "E");
                        break;
                    case 5:
                        setStandardAnswer(sbuf, binary, "F");
                        break;
                    case 6:
                        setStandardAnswer(sbuf, binary, "G");
                        break;
                    case 7:
                        setStandardAnswer(sbuf, binary, "H");
                        break;
                    // Bits from index 8 upward land here and are dropped, so only the low eight
                    // bits count; 256 ("100000000") gives an empty string.
                    default:
                        break;
                }
            }
            strReturn = sbuf.toString();
        }
        return strReturn;
    }

    /**
     * Appends the option letter only when the digit is 1; a 0 leaves the buffer unchanged.
     */
    private void setStandardAnswer(StringBuffer sbuf, int binary, String answer) {
        if (binary == 1) {
            sbuf.append(answer);
        }
    }

    /**
     * Returns a new array with the characters in reverse order and leaves the input untouched; an
     * empty array gives an empty array.
     */
    private char[] setReverse(char[] binarys) {
        int k = 0;
        char[] reverseBinarys = new char[binarys.length];
        for (int i = binarys.length - 1; i >= 0; i--) {
            reverseBinarys[k] = binarys[i];
            k++;
        }
        return reverseBinarys;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds the row's views, found once when the holder is created, so that each later bind reuses
     * them without looking them up again.
     */
    public class TeacherErrorViewHolder extends RecyclerView.ViewHolder {

        private TextView mQuestionNo;
        private TextView mStandardAnswer;
        private TextView mErrorRate;
        private TextView mSelectA, mSelectB, mSelectC, mSelectD, mSelectE, mSelectF, mSelectG, mSelectH;
        private MyHScrollView myHScrollView;
        private LinearLayout mItemLl;

        public TeacherErrorViewHolder(View itemView) {
            super(itemView);
            mQuestionNo = (TextView) itemView.findViewById(R.id.item_t_question_no);
            mStandardAnswer = (TextView) itemView.findViewById(R.id.item_t_standard_answer);
            mErrorRate = (TextView) itemView.findViewById(R.id.item_t_error_rate);
            mSelectA = (TextView) itemView.findViewById(R.id.item_t_select_a);
            mSelectB = (TextView) itemView.findViewById(R.id.item_t_select_b);
            mSelectC = (TextView) itemView.findViewById(R.id.item_t_select_c);
            mSelectD = (TextView) itemView.findViewById(R.id.item_t_select_d);
            mSelectE = (TextView) itemView.findViewById(R.id.item_t_select_e);
            mSelectF = (TextView) itemView.findViewById(R.id.item_t_select_f);
            mSelectG = (TextView) itemView.findViewById(R.id.item_t_select_g);
            mSelectH = (TextView) itemView.findViewById(R.id.item_t_select_h);
            myHScrollView = (MyHScrollView) itemView.findViewById(R.id.item_t_error_title_mhv);
            mItemLl = (LinearLayout) itemView.findViewById(R.id.teacher_error_ll);
        }
    }
}
