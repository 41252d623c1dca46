package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.entity.statistics.StudentScoreInfo;
import com.lanrimex.yeah100.ui.MyHScrollView;
import com.lanrimex.yeah100.utils.constant.StudentStatus;

import java.util.List;

public class FragmentTeacherGradeAdapter extends RecyclerView.Adapter<FragmentTeacherGradeAdapter.TeacherGradeViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<StudentScoreInfo> mList;

    /**
     * Caller-owned list that gains one scroll view per created holder; every row's scroll view is
     * given this same list.
     */
    private List<MyHScrollView> myHScrollViews;

    public FragmentTeacherGradeAdapter(Context context, List<MyHScrollView> hScrollViewList, List<StudentScoreInfo> list) {
        mList = list;
        mContext = context;
        myHScrollViews = hScrollViewList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public TeacherGradeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_statistics_teacher_grade, parent, false);
        TeacherGradeViewHolder viewHolder = new TeacherGradeViewHolder(view);

        // Registration happens at creation, not at bind, so rebinding a recycled holder never adds
        // its view a second time.
        myHScrollViews.add(viewHolder.myHScrollView);
        viewHolder.myHScrollView.setMyHScrollViews(myHScrollViews);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TeacherGradeViewHolder holder, int position) {

        StudentScoreInfo studentScoreInfo = mList.get(position);

        holder.mStudentNo.setText(studentScoreInfo.getStudentNo());
        holder.mStudentName.setText(studentScoreInfo.getStudentName());

        //状态为I或C时显示成绩和排名，否则显示"--"
        if (studentScoreInfo.getStatus().equals(StudentStatus.I.text) || studentScoreInfo.getStatus().equals(StudentStatus.C.text)) {
            // The status must be non-null, since equals is called on it directly; only the two
            // listed status texts show real values.
            holder.mStudentScore.setText(studentScoreInfo.getScore());
            holder.mStudentClassRank.setText(studentScoreInfo.getClassRanking());
            holder.mStudentTotalRank.setText(studentScoreInfo.getGradeRanking());
        } else {
            // "--" is written to all three fields so that a recycled row never keeps another
            // student's score or ranks.
            holder.mStudentScore.setText("--");
            holder.mStudentClassRank.setText("--");
            holder.mStudentTotalRank.setText("--");
        }

        // The class name is set for every status, outside the status check.
        holder.mStudentClass.setText(studentScoreInfo.getClassName());

        // Positions 0, 2, ... take e_student_item_double and positions 1, 3, ... take
        // e_student_item_single.
        if ((position + 1) % 2 == 0) {
            holder.mItemLl.setBackgroundColor(mContext.getResources().getColor(R.color.e_student_item_single));
        } else {
            holder.mItemLl.setBackgroundColor(mContext.getResources().getColor(R.color.e_student_item_double));
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * The views are looked up once here; the fields are private, but the enclosing adapter reads
     * them directly, which Java allows for an inner class.
     */
    public class TeacherGradeViewHolder extends RecyclerView.ViewHolder {

        private TextView mStudentName;
        private TextView mStudentNo;
        private TextView mStudentClass;
        private TextView mStudentScore;
        private TextView mStudentClassRank;
        private TextView mStudentTotalRank;
        private MyHScrollView myHScrollView;
        private LinearLayout mItemLl;

        public TeacherGradeViewHolder(View itemView) {
            super(itemView);
            mStudentName = (TextView) itemView.findViewById(R.id.item_t_student_name);
            mStudentNo = (TextView) itemView.findViewById(R.id.item_t_student_no);
            mStudentClass = (TextView) itemView.findViewById(R.id.item_t_class);
            mStudentScore = (TextView) itemView.findViewById(R.id.item_t_score);
            mStudentClassRank = (TextView) itemView.findViewById(R.id.item_t_class_rank);
            mStudentTotalRank = (TextView) itemView.findViewById(R.id.item_t_total_rank);
            myHScrollView = (MyHScrollView) itemView.findViewById(R.id.item_t_title_mhv);
            mItemLl = (LinearLayout) itemView.findViewById(R.id.teacher_grade_ll);
        }
    }
}
