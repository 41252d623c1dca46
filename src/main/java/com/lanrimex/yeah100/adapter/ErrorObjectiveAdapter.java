/*
 * Builds the rows of a table of objective questions, showing each question's number, its standard
 * answer as letters, its error rate, its count of correct answers and, when allowed, the student's
 * own answer. The standard answer arrives as a number whose binary bits each mark one option.
 * getStandardAnswer reverses the binary digits so bit 0 comes first and maps bits 0 to 7 onto the
 * letters A to H. The student's answer is coloured by comparing it with those letters through
 * AnswerUtil bit masks. Rows alternate between two background selectors by position.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.statistics.StudentStatisticsActivity;
import com.lanrimex.yeah100.entity.statistics.ObjectiveTopic;
import com.lanrimex.yeah100.utils.AnswerUtil;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.constant.RoleEnum;

import java.text.DecimalFormat;
import java.util.List;

public class ErrorObjectiveAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ObjectiveTopic> mList;
	private Context mContext;
	/**
	 * Only the three-argument constructor sets this; with the two-argument constructor it stays
	 * null.
	 */
	private StudentStatisticsActivity mActivity;

	public ErrorObjectiveAdapter(Context context, List<ObjectiveTopic> list,	StudentStatisticsActivity StuActivity) {
		mInflater = LayoutInflater.from(context);
		mList = list;
		mContext = context;
		this.mActivity = StuActivity;
	}
	
	/**
	 * Without an activity, a user in the teacher role never sees the student answer column.
	 */
	public ErrorObjectiveAdapter(Context context, List<ObjectiveTopic> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ObjectiveTopic objectiveTopic = mList.get(position);

		HolderView holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = mInflater.inflate(R.layout.item_error_objective,
					parent, false);

			holderView.itemLL = (LinearLayout) convertView
					.findViewById(R.id.item_ll);

			holderView.studentAnswerRl = (RelativeLayout) convertView
					.findViewById(R.id.item_student_answer_rl);
			
			holderView.errorTopicTv = (TextView) convertView
					.findViewById(R.id.item_t_error_topic);
			
			holderView.answerTv = (TextView) convertView
					.findViewById(R.id.item_t_error_answer);
			
			holderView.studentAnswerTv = (TextView) convertView
					.findViewById(R.id.item_t_error_student_answer);

			holderView.errorRateTv = (TextView) convertView
					.findViewById(R.id.item_t_error_rate);

			holderView.rightNumberTv = (TextView) convertView
					.findViewById(R.id.item_t_error_right_number);

			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		
		// Converted once per row and used both for display and for colouring the student's answer.
		String standardAnswer = getStandardAnswer(objectiveTopic.getStandardAnswer());
		// A teacher sees the student answer only when the activity has a friend id; any other role
		// always sees it.
		if (Yeah100.mRoleEnum == RoleEnum.TEACHER && (mActivity == null || mActivity.mFriendId == null)) {
			holderView.studentAnswerRl.setVisibility(View.GONE);
		} else {
			holderView.studentAnswerRl.setVisibility(View.VISIBLE);
			String stuAnswer = objectiveTopic.getStudentAnswer();
			holderView.studentAnswerTv.setText(stuAnswer);
			// A null student answer leaves the text colour unchanged from the recycled row.
			if (stuAnswer != null) {
				if (stuAnswer.equals(standardAnswer)) {
					// Exact match with the standard letters.
					holderView.studentAnswerTv.setTextColor(Color.rgb(47, 166, 0));
				} else if (!StringUtil.stringIsNull(standardAnswer) &&  (AnswerUtil.answerToInt(standardAnswer) & AnswerUtil.answerToInt(stuAnswer))  
						== AnswerUtil.answerToInt(stuAnswer)) {
					// The student's answer is not equal, but every bit of answerToInt(student) is
					// also set in answerToInt(standard), so the student chose only options from
					// the standard answer. For example, a standard of "ACD" with a student answer
					// of "AC" takes this branch.
					holderView.studentAnswerTv.setTextColor(Color.rgb(255, 180, 0));
				} else {
					// Any other answer, including one with an option outside the standard answer,
					// or any answer when the standard answer is empty.
					holderView.studentAnswerTv.setTextColor(Color.rgb(216, 0, 5));
				}
			}
		}
		
		holderView.errorTopicTv.setText(objectiveTopic.getSequenceNo());
		holderView.answerTv.setText(standardAnswer);
		
		// One decimal place; for example, a failure rate of 0.256 shows as "25.6%".
		DecimalFormat df = new DecimalFormat("#0.0");
		// A zero rate is written out directly as "0.0%".
		if (objectiveTopic.getFailureRate() * 100 == 0d) {
			holderView.errorRateTv.setText("0.0%");	
		} else {
			holderView.errorRateTv.setText(df.format(objectiveTopic.getFailureRate() * 100) + "%");
		}
		holderView.rightNumberTv.setText(objectiveTopic.getSubTotalCorrect() + "");

		// Odd positions use the double selector and even positions the single one, so neighbouring
		// rows differ.
		if (position % 2 == 1) {
			holderView.itemLL.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.message_double_selector));
		} else {
			holderView.itemLL.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.message_single_selector));
		}
		return convertView;
	}
	
	class HolderView {

		public LinearLayout itemLL = null;
		public RelativeLayout studentAnswerRl = null;
		public TextView errorTopicTv = null;
		public TextView answerTv = null;
		public TextView studentAnswerTv = null;
		public TextView errorRateTv = null;
		public TextView rightNumberTv = null;

	}
	
    /**
     * Turns the numeric option mask into letters. For example, "13" is binary 1101, which reverses
     * to 1011, giving bits 0, 2 and 3 and the answer "ACD". Unparsable text, and the value -1
     * itself, give an empty string.
     */
    private String getStandardAnswer(String sNumber) {
    	
        String result = "";

        int number = StringUtil.parseInt(sNumber , -1);

        if (number == -1) {
            result = "";
        } else {
        	
            // Only indexes 0 to 7 have a case below, so bits above the eighth add no letter.
            String binaryString = Integer.toBinaryString(number);
            char[] binarys = binaryString.toCharArray();
            StringBuffer sbuf = new StringBuffer();
            
            // toBinaryString puts the highest bit first. Reversing the digits makes array index j
            // match bit j, which is option j counted from A.
            char[] reverseBinarys = setReverse(binarys);

            for (int j = 0; j < reverseBinarys.length; j++) {
                int binary = Integer.parseInt(reverseBinarys[j] + "");

                switch (j) {
                    case 0:
                        setStandardAnswer(sbuf, binary , "A");
                        break;

                    case 1:
                    	setStandardAnswer(sbuf, binary , "B");
                        break;

                    case 2:
                    	setStandardAnswer(sbuf, binary , "C");
                        break;

                    case 3:
                    	setStandardAnswer(sbuf, binary , "D");
                        break;

                    case 4:
                    	setStandardAnswer(sbuf, binary , "E");
                        break;

                    case 5:
                    	setStandardAnswer(sbuf, binary , "F");
                        break;

                    case 6:
                    	setStandardAnswer(sbuf, binary , "G");
                        break;

                    case 7:
                    	setStandardAnswer(sbuf, binary , "H");
                        break;
                }
            }

            result = sbuf.toString();
        }

        return result;
    }
    
    /**
     * Adds up the per-option answer subtotals for every option set in the standard answer's bit
     * mask. For example, "5" (binary 101) gives option 1 plus option 3. Unparsable input gives
     * "-".
     */
    private String getRightNumber(ObjectiveTopic objectiveTopic) {
    	
        String result = "-";

        int rightNumber = 0;

        int number = StringUtil.parseInt(objectiveTopic.getStandardAnswer() , -1);

        if (number == -1) {
            result = "-";
        } else {
            String binaryString = Integer.toBinaryString(number);
            char[] binarys = binaryString.toCharArray();
            
            char[] reverseBinarys = setReverse(binarys);

            for (int j = 0; j < reverseBinarys.length; j++) {

                int standardAnswer = Integer.parseInt(reverseBinarys[j] + "");

                // Only set bits count. Bits 0 to 7 map to the subtotals for options 1 to 8, and
                // higher bits are ignored.
                if (standardAnswer == 1) {
                    switch (j) {
                        case 0:
                            rightNumber = rightNumber + objectiveTopic.getSubTotalOption1().intValue();
                            break;

                        case 1:
                            rightNumber = rightNumber + objectiveTopic.getSubTotalOption2().intValue();
                            break;

                        case 2:
                            rightNumber = rightNumber + objectiveTopic.getSubTotalOption3().intValue();
                            break;

                        case 3:
                            rightNumber = rightNumber + objectiveTopic.getSubTotalOption4().intValue();
                            break;

                        case 4:
                            rightNumber = rightNumber + objectiveTopic.getSubTotalOption5().intValue();
                            break;

                        case 5:
                            rightNumber = rightNumber + objectiveTopic.getSubTotalOption6().intValue();
                            break;

                        case 6:
                            rightNumber = rightNumber + objectiveTopic.getSubTotalOption7().intValue();
                            break;

                        case 7:
                            rightNumber = rightNumber + objectiveTopic.getSubTotalOption8().intValue();
                            break;
                    }
                }
            }

            result = rightNumber + "";
        }

        return result;
    }

    /**
     * Appends the letter only when the bit is 1; a 0 bit adds nothing.
     */
    private void setStandardAnswer(StringBuffer sbuf , int binary , String answer) {
        if (binary == 1) {
            sbuf.append(answer);
        } 
    }

    /**
     * Returns a new array with the digits in reverse order and leaves the input array unchanged.
     */
    private char[] setReverse(char[] binarys) {
        char[] reverseBinarys = new char[binarys.length];
        for (int i = binarys.length - 1, j = 0; i >= 0; i--, j++) {
        	reverseBinarys[j] = binarys[i];
        }
        return reverseBinarys;
    }

}
