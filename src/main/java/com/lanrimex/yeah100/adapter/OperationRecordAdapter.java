/*
 * Shows ReadCardRecord entries in a ListView, one row per record, reusing rows through a
 * HolderView kept as each view's tag. A record whose type CommonUtil.isHelpType accepts shows its
 * message inside the record_error_ll block and hides the plain message line. Any other record
 * shows only the plain message line.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.entity.marking.ReadCardRecord;
import com.lanrimex.yeah100.utils.CommonUtil;
import com.lanrimex.yeah100.utils.constant.RecordType;

import java.util.List;

public class OperationRecordAdapter extends BaseAdapter {

    private Context mContext;
    private List<ReadCardRecord> mRecordList;
    private LayoutInflater mInflater;

    /**
     * Keeps the caller's list itself, so the row count and contents follow it, and changes appear
     * after the adapter is notified.
     */
    public OperationRecordAdapter(Context context, List<ReadCardRecord> readCardRecordList) {

        mRecordList = readCardRecordList;
        mContext = context;

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mRecordList.size();
    }

    @Override
    public Object getItem(int position) {
        return mRecordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class HolderView {
        public LinearLayout recordError = null;
        public TextView recordMsg = null;
        public TextView recordHelp = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HolderView holderView;
        // Inflates a new row only when no recycled view is given; the tag keeps the looked-up
        // views for later reuse.
        if (convertView == null) {

            holderView = new HolderView();
            convertView = mInflater.inflate(R.layout.item_record, parent, false);

            holderView.recordError = (LinearLayout)  convertView.findViewById(R.id.record_error_ll);
            holderView.recordMsg = (TextView) convertView.findViewById(R.id.record_msg);
            holderView.recordHelp = (TextView) convertView.findViewById(R.id.record_help_tv);

            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        ReadCardRecord record = mRecordList.get(position);

        // Both branches set both visibilities, because a recycled row may still carry the other
        // kind's visibility state.
        if (CommonUtil.isHelpType(record.getRecordType())) {

            holderView.recordError.setVisibility( View.VISIBLE);

            holderView.recordMsg.setVisibility( View.GONE);

            // Help records write their message to record_help_tv rather than record_msg, which
            // stays hidden with whatever text it last held.
            holderView.recordHelp.setText(record.getMsg());

        } else {

            holderView.recordError.setVisibility( View.GONE);

            holderView.recordMsg.setVisibility( View.VISIBLE);

            holderView.recordMsg.setText(record.getMsg());
        }

        if (record.getRecordType() == RecordType.not_found_student_id ||
                record.getRecordType() == RecordType.read_card_failure ||
                record.getRecordType() == RecordType.read_student_id_failure) {



        } else if (record.getRecordType() == RecordType.read_card_success) {

        }

        return convertView;
    }
}
