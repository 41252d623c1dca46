/*
 * Lists the teachers who can share an exam, each row with a checkbox, a portrait, a user name with
 * an optional nickname, and a delete button. getView builds each row from a TeacherModel and picks
 * which checkbox and delete button to show from the owning ExamTeacherListActivity's isSelfCreate
 * flag and the model's isDelete flag. Portraits load through an ImageLoader on the shared image
 * queue. A delete click sends a removal request for that one teacher on the same queue. Its
 * response handler drops the model from the list, refreshes the rows and rewrites the activity's
 * confirm button count, or shows a toast for each failure code.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader; // Volley's ImageLoader with setHeaders(Map), stubs/lib
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.markingsystem.ExamTeacherListActivity;
import com.lanrimex.yeah100.entity.marking.Teacher;
import com.lanrimex.yeah100.entity.model.TeacherModel;
import com.lanrimex.yeah100.utils.BitmapCache;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.http.BaseRequest;
import com.lanrimex.yeah100.http.HttpURL;
import com.lanrimex.yeah100.http.ImageRequest;
import com.lanrimex.yeah100.http.MarkingSystemRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 教师列表
 * 
 * 
 */
public class ETeacherListAdapter extends BaseAdapter {

	private Context   mContext  		= null;
	/**
	 * Held by reference from the caller, so a successful removal changes the caller's list too.
	 */
	private ArrayList<TeacherModel> mList = null;
	private LayoutInflater    mInflater = null;
	
	private MarkingSystemRequest mRequest = null;
	
	/**
	 * The lists' shared picture queue. The portrait loads and the removal request both run on
	 * it, and the image loader caches bitmaps in BitmapCache.
	 */
	private RequestQueue  mQueue   = null;
	private ImageLoader   mLoader  = null;

	
	private LoadDialog  mLoadDialog = null;
	private ExamTeacherListActivity mExamTeacherListActivity = null;
	
	/*
	 * 构造
	 */
	public ETeacherListAdapter(Context context ,ExamTeacherListActivity dockTeacherListActivity , ArrayList<TeacherModel> list) {
		mContext = context;
		mList  = list;
		mExamTeacherListActivity = dockTeacherListActivity;
		mInflater = LayoutInflater.from(context);
		mRequest = MarkingSystemRequest.getInstance();
		mQueue  = ImageRequest.sharedQueue(mContext);
		mLoader = new ImageLoader(mQueue, new BitmapCache());
		// Every portrait request made by this loader carries the headers built by BaseRequest.
		mLoader.setHeaders(new BaseRequest().addRequestHeader());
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		TeacherModel teacherModel = mList.get(position);
		final Teacher teacher = teacherModel.getTeacher(); 
		
		Boolean isChecked  = teacherModel.isChecked();
		
		HolderView holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = mInflater.inflate(R.layout.item_e_teacher, parent,
					false);

			holderView.cb = (CheckBox) convertView
					.findViewById(R.id.item_e_teacher_cb);
			
			holderView.invalidCb = (CheckBox) convertView
					.findViewById(R.id.item_e_invalid_teacher_cb);

			holderView.portraitLv = (ImageView) convertView.findViewById(R.id.item_teacher_portrait);
			
			holderView.deleteBt = (Button) convertView.findViewById(R.id.e_teacher_recently_delete);

			holderView.teacherNameTv = (TextView) convertView.findViewById(R.id.item_teacher_name);
			
			holderView.teacherNickNameTv = (TextView) convertView.findViewById(R.id.item_teacher_nickname);
			
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		// The listener keeps the position from bind time and reads the model at click time, so it
		// acts on whatever element then sits at that index.
		holderView.deleteBt.setOnClickListener(new MyOnClickListener(position));
		
		// When this user created the exam, the normal checkbox is always shown. When not, only
		// models marked deletable get the checkbox and delete button; the others show the invalid
		// checkbox instead.
		if (mExamTeacherListActivity.isSelfCreate) {
			holderView.cb.setVisibility(View.VISIBLE);
			holderView.invalidCb.setVisibility(View.GONE);
		} else {
			if (teacherModel.isDelete()) {
				holderView.cb.setVisibility(View.VISIBLE);
				holderView.invalidCb.setVisibility(View.GONE);
				holderView.deleteBt.setVisibility(View.VISIBLE);
			} else {
				holderView.cb.setVisibility(View.GONE);
				holderView.invalidCb.setVisibility(View.VISIBLE);
				holderView.deleteBt.setVisibility(View.GONE);
			}
		}
		
		// A nickname is shown in parentheses after the user name. For example, user name "Li" with
		// nickname "Lee" gives "Li" and "(Lee)". An empty nickname clears the second field, so a
		// recycled row keeps no old text.
		if (StringUtil.stringIsNull(teacher.getNickName())) {
			holderView.teacherNameTv.setText(teacher.getUserName());
			holderView.teacherNickNameTv.setText("");
		} else {
			holderView.teacherNameTv.setText(teacher.getUserName());
			holderView.teacherNickNameTv.setText("(" + teacher.getNickName() + ")");
		}
		
		holderView.cb.setChecked(isChecked);

		String imageId = teacher.getImageId();

		// A null image id shows the bundled default picture. Otherwise the same picture is used
		// both while loading and on error.
		if (imageId == null) {
			holderView.portraitLv.setImageResource(R.drawable.user_image);
		} else {
			String imagePath = new HttpURL().URL_IMAGE_GET;

			// Every ".jpg" in the id is cut before the id is appended to the image URL. For
			// example, "abc.jpg" becomes URL_IMAGE_GET + "abc".
			if (imageId.endsWith(".jpg")) {
				imageId = imageId.replace(".jpg", "");
			}
			imagePath += imageId;

			ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
					holderView.portraitLv, R.drawable.user_image,
					R.drawable.user_image);
			mLoader.get(imagePath, imageListener);
		}

		return convertView;
	}
	
	private void deleteShareTeacherRequest(final TeacherModel teacherModel) {

		// The loading dialog is given the queue, and the result handler dismisses it in its
		// finally block.
		mLoadDialog = LoadDialog.show(mContext, null, "移除中...", mQueue);

		// The request takes a list of user ids; here it always holds the single teacher being
		// removed.
		List<String> list = new ArrayList<String>();
		list.add(teacherModel.getTeacher().getUserId());

		JsonObjectRequest request = mRequest.deteleShareTeacherRequest(list,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						deleteShareTeacherListener(response , teacherModel);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures go to the shared error handler with the message
						// "移除老师失败" instead of reaching deleteShareTeacherListener.
						mRequest.disposeError(mContext, mLoadDialog,
								error, "移除老师失败", true, false);
					}
				});

		mQueue.add(request);
		// The queue is started after the request is added.
		mQueue.start();
	}
	

	private void deleteShareTeacherListener(JSONObject response , final TeacherModel model) {

		try {

			// A missing resultCode throws JSONException, which leads to the generic failure toast
			// below.
			String resultCode = response.getString("resultCode");

			// Only the success code removes the row. The two known error codes each map to their
			// own string resource, and any other code gets the generic failure message.
			if (resultCode.equals(ResultCode.result_ok.resultCode)) {
				mList.remove(model);
				notifyDataSetChanged();
				
				// The model is removed first so the recount of checked models reflects the list
				// after removal.
				mExamTeacherListActivity.mSureBt.setText("确认(" + mExamTeacherListActivity.getCheckedTeacherModels().size() + ")");
			} else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
				MyToast.showLong(mContext, R.string.mistakenotebook_10141_000001E);
			} else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
				MyToast.showLong(mContext, R.string.mistakenotebook_101399_999999E);
			} else {
				MyToast.showLong(mContext, "删除老师失败");
			}

		} catch (JSONException e) {
			LogUtil.e("JSON异常", e);
			MyToast.showLong(mContext, "删除老师失败");
		}  finally {
			// Runs on success, on every error code and on a JSON failure, so the dialog opened by
			// deleteShareTeacherRequest is always closed here.
			LoadDialog.dismiss(mLoadDialog);
		}
	}

	class HolderView {
		public CheckBox  cb;
		public CheckBox  invalidCb;
		public ImageView portraitLv;
		public Button    deleteBt;
		public TextView teacherNameTv;
		public TextView teacherNickNameTv;
	}
	
	/**
	 * 点击事件处理
	 * 
	 *
	 */
	class MyOnClickListener implements View.OnClickListener {

		private int position;

		public MyOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			// Only the delete button is handled; clicks from any other view id do nothing.
			case R.id.e_teacher_recently_delete:{
				TeacherModel model = mList.get(position);
				deleteShareTeacherRequest(model);
				break;
			}
			default: 
				break;
			}
		
		}
	}
	
}
