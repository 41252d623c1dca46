/*
 * Shows one student's objective-question answers in a grid, lets the marker correct them through a
 * chain of pick-a-letter dialogs, and sends the corrected answers back for saving. The student,
 * topic list and standard answers come in as intent extras. initData turns them into the Answer
 * list that both the grid adapter and the score calculation read. Every accepted change marks
 * isUpdate and recalculates the header score. Saving writes the list back into the shared Student
 * and hands it to the read-paper fragment held statically by MarkingMenuActivity. Upload state is
 * coordinated with that fragment through its uploadStudents queue, whose head the response
 * listeners here assume is the student just sent.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.adapter.ObjectAnswerAdapter;
import com.lanrimex.yeah100.entity.marking.Answer;
import com.lanrimex.yeah100.entity.marking.Student;
import com.lanrimex.yeah100.entity.marking.StudentAnswersLastModifiedTime;
import com.lanrimex.yeah100.entity.marking.Topic;
import com.lanrimex.yeah100.http.MarkingSystemRequest;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.dialog.SingleAnswerDialog;
import com.lanrimex.yeah100.utils.AnswerUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.TopicUtil;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.utils.constant.StudentStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectAnswerActivity extends BaseActivity implements View.OnClickListener {
	private Toolbar mToolBar;
	private GridView mStudentAnswerGv;
	private TextView mStudentNameTv;
	private TextView mHeaderScoreTv;
	private List<Answer> mList;
	private ObjectAnswerAdapter mAdapter;
	private float mObjTotalScore;        // 客观题总分
	private float mObjStudentScore;      // 客观题学生分数
	/**
	 * Static, so it outlives this instance; the save handlers edit this object in place before
	 * passing it to the upload call.
	 */
	public static Student mStudent;                  // 相应的学生
	private List<Topic> mTopics;            // 题目组成
	private TextView mSaveTv;
	/**
	 * Becomes true only when a dialog choice differs from the answer shown when that dialog
	 * opened; it gates saving and is returned to the caller as "single_upload".
	 */
	public boolean isUpdate = false;  //判断数据是否有修改
	/**
	 * Standard answers for the objective questions, read by the adapter and by the student score
	 * calculation.
	 */
	public ArrayList<Map<String, Object>> mStaList;
	/**
	 * Static so the saving dialog shown by the save handlers can still be reached and dismissed,
	 * including by onDestroy.
	 */
	public static LoadDialog mLoadDialog;
	private MarkingSystemRequest mRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_object_answer);
		// Order matters: initData creates the adapter that initView attaches to the grid, and
		// configView fills views that initView looks up.
		initData();
		initView();
		configView();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the static reference is cleared so it is not left
		// attached to a destroyed activity.
		LoadDialog.dismiss(mLoadDialog);
		mLoadDialog = null;
		super.onDestroy();
	}

	private void initData() {
		mStudent = (Student) getIntent().getSerializableExtra("student_answer");
		mTopics = (List<Topic>) getIntent().getSerializableExtra("topic");
		//客观题标准答案
		mStaList = (ArrayList<Map<String, Object>>) getIntent().getSerializableExtra("standard_answer");
		// Must run before the adapter is built, because the adapter receives mList.
		setAnswerToList();
		mAdapter = new ObjectAnswerAdapter(mContext, mList, mStaList);
		mRequest = MarkingSystemRequest.getInstance();
	}

	private void initView() {
		mToolBar = (Toolbar) findViewById(R.id.toolbar_object_answer);
		mStudentNameTv = (TextView) findViewById(R.id.object_student_name);
		mHeaderScoreTv = (TextView) findViewById(R.id.header_score);
		mSaveTv = (TextView) findViewById(R.id.object_answer_save);
		mStudentAnswerGv = (GridView) findViewById(R.id.object_answer_gl);
		mStudentAnswerGv.setAdapter(mAdapter);
		mStudentAnswerGv.setOnItemClickListener(itemClickListener);
	}

	private void configView() {
		mToolBar.setTitle("客观题答案");
		setSupportActionBar(mToolBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishMenuActivity();
			}
		});
		mStudentNameTv.setText(mStudent.getName());
		// The total is computed before setHeaderScore, which prints it next to the student's
		// score.
		mObjTotalScore = AnswerUtil.getObjTotalScore(mTopics);

		setHeaderScore();
	}

	/**
	 * 将答案设置进集合里边
	 */
	private void setAnswerToList() {
		String objectAnswer = mStudent.getAnswer().getObjectAnswers();
		// Builds the per-item Answer list from the topic list and the stored objective answer
		// string.
		mList = AnswerUtil.getAnswersByTopicStud(mTopics, objectAnswer, 1);
	}

	/**
	 * 设置头部分数
	 */
	private void setHeaderScore() {
		// Recomputed from the current mList, so after each edit the header shows, for example,
		// "(7.5/10.0)分" for a student scoring 7.5 of 10.
		mObjStudentScore = AnswerUtil.getStudentGradeForList(mTopics, mStaList, mList);
		mHeaderScoreTv.setText("(" + mObjStudentScore + "/" + mObjTotalScore + ")分");
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			showAlterDialog(position);
		}
	};

	/**
	 * Each call opens one dialog for the item at position; its buttons save the choice and then
	 * open the dialog for the next or previous item, so the marker can walk the whole list. The
	 * eight letters A–H are offered for every question.
	 */
	private void showAlterDialog(final int position) {
		List<String> items = new ArrayList<String>();
		items.add("A");
		items.add("B");
		items.add("C");
		items.add("D");
		items.add("E");
		items.add("F");
		items.add("G");
		items.add("H");
		// 判断当前是否是多选，如果是多选isSingle为false
		boolean isSingle = true;
		int serialNumber = mList.get(position).getSerialNumber();
		String answer = mList.get(position).getAnswer();
		// Type 1 gives a single-choice dialog and type 2 a multiple-choice one; any other type
		// leaves the title null and the dialog in single-choice mode.
		int type = AnswerUtil.getCurrentTopicType(serialNumber, mTopics);
		String title = null;
		if (type == 1) {
			isSingle = true;
			title = "第" + serialNumber + "题(单选)： " + answer;
		} else if (type == 2) {
			isSingle = false;
			title = "第" + serialNumber + "题(多选)：" + answer;
		}

		final SingleAnswerDialog answerDialog = new SingleAnswerDialog(mContext, title, null, isSingle, false);
		answerDialog.setIsCancelShrinkFlag(true);
		// Picking a letter saves it and, unless this is the last item, immediately opens the next
		// item's dialog, so single answers can be entered with one tap each.
		answerDialog.setItems(items, answer, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// answer is the value captured when this dialog opened, so a change is detected
				// relative to that value rather than to later edits.
				setPositionAnswer(position, answerDialog, answer);
				if (position < mList.size() - 1) {
					showAlterDialog(position + 1);
					dialog.dismiss();
				} else {
					dialog.dismiss();
				}
			}
		});

		// 最后一题时确认按钮显示完成，否则显示下一题
		String confirmButtonText = "下一题";
		// On the last item the confirm button only saves and closes.
		if (position == mList.size() - 1) {
			confirmButtonText = "完成";
		}
		answerDialog.setOnConfirmButton(confirmButtonText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setPositionAnswer(position, answerDialog, answer);
				dialog.dismiss();
				if (position < mList.size() - 1) {
					showAlterDialog(position + 1);
				}
			}
		});

		String cancelButtonText = "上一题";
		// On the first item the cancel button only saves and closes, since there is no previous
		// item.
		if (position == 0) {
			cancelButtonText = "完成";
		}
		answerDialog.setOnCancelButton(cancelButtonText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setPositionAnswer(position, answerDialog, answer);
				dialog.dismiss();
				if (position > 0) {
					showAlterDialog(position - 1);
				}
			}
		});
		answerDialog.show();
	}

	/**
	 * 设置item答案
	 */
	private void setPositionAnswer(int position, SingleAnswerDialog answerDialog, String answer) {
		String currentAnswer = answerDialog.getAnswer();
		if (!currentAnswer.equals(answer)) {
			mList.get(position).setAnswer(currentAnswer);
			mAdapter.notifyDataSetChanged();
			isUpdate = true;
			setHeaderScore();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is routed through finishMenuActivity so the result carrying isUpdate is always set
		// before closing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishMenuActivity();
			flag = true;
		} else {
			flag = super.onKeyUp(keyCode, event);
		}
		return flag;
	}

	private void finishMenuActivity() {
		// Reuses the launching intent, so its original extras go back together with
		// "single_upload".
		Intent resultIntent = getIntent();
		resultIntent.putExtra("single_upload", isUpdate);
		// Clears the fragment flag that the save handlers set to true.
		MarkingMenuActivity.mFragmentReadPaper.isObjectOrSubjectInput = false;
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Saving is refused with a toast when no answer has changed.
			case R.id.object_answer_save:              //保存
				if (!isUpdate) {
					MyToast.showLong(mContext, "答案没有修改");
					break;
				}
				// Serialises the edited list back into the answer string, using the highest topic
				// number among mTopics.
				String content = AnswerUtil.listToObjectAnswer(mList, TopicUtil.getCurrentMaxNo(mTopics));
				mStudent.getAnswer().setObjectAnswers(content);
				// Uses the score last computed by setHeaderScore, which is current because every
				// change recalculates it.
				mStudent.getAnswer().setObjectScores(mObjStudentScore);
				mStudent.getAnswer().setPaperType("N");
				mStudent.setStatus(StudentStatus.I.text);
				mStudent.setIsReadCard("1");
				//标记客观题发生了修改
				MarkingMenuActivity.mFragmentReadPaper.isObjectOrSubjectInput = true;
				mLoadDialog = LoadDialog.show(mContext, null, "正在保存...", false);
				// "1" is the source value that the response listeners in this class map to the
				// "answer saved" message.
				MarkingMenuActivity.mFragmentReadPaper.uploadSingleStudentAnswerRequest(mStudent, true, "1", false);
				break;
			default:
				break;
		}
	}

	/**
	 * 上传单个学生
	 */
	public void uploadSingleStudentAnswerRequest(final Student student, boolean isShowDialog, final String isObjectAnswer) {
		// An AsyncTask waits off the main thread until the fragment's shared uploadStudents queue
		// is empty, then adds this student to it and sends the request. Upload status 1 means
		// uploading, 2 failed and 3 done.
		new AsyncTask<Void, Void, Void>() {
			Student tempStudent = null;

			@Override
			protected void onPreExecute() {
				tempStudent = student;
				mLoadDialog = LoadDialog.show(mContext, null, "正在保存...", false);
				// 把当前学生的状态设为正在上传答案
				tempStudent.setUploadStatus(1);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			protected synchronized Void doInBackground(Void... arg0) {
				// 判断上传学生队列有没东西，如果有的话，那么就要进行等待
				while (MarkingMenuActivity.mFragmentReadPaper.uploadStudents.size() > 0) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// 没有题目时不上传
				if (mTopics == null || mTopics.size() == 0) {
					LoadDialog.dismiss(mLoadDialog);
					tempStudent.setUploadStatus(2);
					mAdapter.notifyDataSetChanged();
					return;
				}
				// 把当前上传的学生添加到正在上传的队列里
				MarkingMenuActivity.mFragmentReadPaper.uploadStudents.add(tempStudent);
				// 当学生没有答案就先把空题保存起来
				if (TextUtils.isEmpty(tempStudent.getAnswer().getObjectAnswers())) {
					tempStudent.getAnswer().setObjectAnswers(AnswerUtil.topicsToAnswerContent(mTopics));
				}
				JsonObjectRequest request = mRequest.uploadSingleStudentAnswersRequest(
						MarkingMenuActivity.mExamination.getId(), MarkingMenuActivity.mExamination
								.getLastModifiedTime(), MarkingMenuActivity.mFragmentReadPaper.mClassManages, tempStudent,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								uploadStudentAnswerExaminationListener(response, isObjectAnswer);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								uploadStudentAnswerExaminationErrorListener(error, isObjectAnswer);
							}
						});
				// The request runs asynchronously; one of the two listeners above finishes the
				// upload bookkeeping.
				mQueue.add(request);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 上传答案请求响应
	 */
	private void uploadStudentAnswerExaminationListener(JSONObject response, String isObjcetAnswer) {
		// Starting from an empty code means a JSONException while reading resultCode is treated as
		// a failure in the finally block.
		String resultCode = "";
		try {
			resultCode = response.getString("resultCode");
			//上传成功
			if (resultCode.equals(ResultCode.result_ok.resultCode)) {
				// On success the queue head is marked done and removed.
				Student uploadStudent = MarkingMenuActivity.mFragmentReadPaper.uploadStudents.getFirst();
				//标记为完成
				uploadStudent.setUploadStatus(3);
				//将当前学生从正在上传队列里删除
				MarkingMenuActivity.mFragmentReadPaper.uploadStudents.removeFirst();
				mAdapter.notifyDataSetChanged();
				// The source value chooses the message; values other than "1", "2" and "3" show no
				// success message.
				if (isObjcetAnswer.equals("1")) {
					MyToast.showShort(mContext, "保存学生答案成功");
				} else if (isObjcetAnswer.equals("2")) {
					MyToast.showShort(mContext, "录入学生分数成功");
				} else if (isObjcetAnswer.equals("3")) {
					MyToast.showShort(mContext, "上传学生答案成功");
				}
				//标记更新过试卷
				MarkingMenuActivity.isUpdateExamination = true;
				List<StudentAnswersLastModifiedTime> studentAnswersLastModifiedTimes = null;
				// Timestamps are applied to each returned student found in mStudentMap by id;
				// unknown ids are skipped, and a missing array updates nothing.
				if (response != null && !response.isNull("studentAnswersLastModifiedTimes")) {
					JSONArray jsonArray = response.getJSONArray("studentAnswersLastModifiedTimes");
					Gson gson = new Gson();
					Type type = new TypeToken<List<StudentAnswersLastModifiedTime>>() {
					}.getType();
					studentAnswersLastModifiedTimes = gson.fromJson(jsonArray.toString(), type);
				} else {
					studentAnswersLastModifiedTimes = new ArrayList<StudentAnswersLastModifiedTime>();
				}

				for (StudentAnswersLastModifiedTime studentModifiedTime : studentAnswersLastModifiedTimes) {
					Student student = MarkingMenuActivity.mFragmentReadPaper.mStudentMap.get(studentModifiedTime
							.getStudentId());
					if (student != null) {
						student.setLastModifiedTime(studentModifiedTime.getLastModifiedTime());
					}
				}
			}
			else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
				MyToast.showShort(mContext, R.string.readcard_07071_000001E);
			} else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
				MyToast.showShort(mContext, R.string.readcard_07072_000012E);
			} else if (resultCode.equals(ResultCode.result_200001E.resultCode)) {
				MyToast.showShort(mContext, R.string.readcard_07073_200001E);
			} else if (resultCode.equals(ResultCode.result_200003E.resultCode)) {
				MyToast.showShort(mContext, R.string.readcard_07074_200003E);
			} else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
				MyToast.showShort(mContext, R.string.readcard_07075_300001E);
			} else if (resultCode.equals(ResultCode.result_version_unlike_exception_777777E.resultCode)) {
				// A version mismatch flags the fragment's data as changed so it can be reloaded.
				MarkingMenuActivity.mFragmentReadPaper.isDataChange = true;
				MyToast.showShort(mContext, "当前数据已被更改，请刷新后操作");
			} else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
				MyToast.showShort(mContext, R.string.readcard_070799_999999E);
			} else if (resultCode.equals(ResultCode.result_300017E.resultCode)) {
				MyToast.showShort(mContext, "请录入标准答案");
			} else {
				MyToast.showShort(mContext, "保存学生答案失败");
			}
		} catch (JSONException e) {
			LogUtil.e("JSON异常", e);
		} finally {
			// The dialog is always dismissed. For any code other than success, including those
			// handled above, the queue head is marked failed and removed, so a specific error
			// message is followed by this generic failure message.
			LoadDialog.dismiss(mLoadDialog);
			// 如果返回失败的话
			if (!resultCode.equals(ResultCode.result_ok.resultCode)) {
				// 找到当前正在上传的学生
				Student uploadStudent = MarkingMenuActivity.mFragmentReadPaper.uploadStudents.getFirst();
				// 把当前学生的上传状态设置为失败
				uploadStudent.setUploadStatus(2);
				// 因为失败，把当前学生从正在上传的队列里删除
				MarkingMenuActivity.mFragmentReadPaper.uploadStudents.removeFirst();
				MyToast.showShort(mContext, "保存学生答案失败");
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 上传答案错误请求
	 */
	private void uploadStudentAnswerExaminationErrorListener(VolleyError error, String isObjectAnswer) {
		// 找到当前正在上传的学生
		Student uploadStudent = MarkingMenuActivity.mFragmentReadPaper.uploadStudents.getFirst();
		// 把当前学生的上传状态设置为失败
		uploadStudent.setUploadStatus(2);
		mAdapter.notifyDataSetChanged();
		// 因为失败，把当前学生从正在上传的队列里删除
		MarkingMenuActivity.mFragmentReadPaper.uploadStudents.removeFirst();
		//根据来源显示不同的错误提示
		if (isObjectAnswer.equals("1")) {
			mRequest.disposeError(mContext, mLoadDialog, error, "保存学生答案失败");
		} else if (isObjectAnswer.equals("2")) {
			mRequest.disposeError(mContext, mLoadDialog, error, "录入学生分数失败");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu adds the submit action handled in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.menu_subject_upload, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isOperator = false;
		switch (item.getItemId()) {
			// Repeats the save-click steps; it returns false when nothing changed and true once
			// the upload has been started.
			case R.id.subject_upload_summit:
				if (!isUpdate) {
					MyToast.showShort(mContext, "答案没有修改");
					break;
				}
				String content = AnswerUtil.listToObjectAnswer(mList, TopicUtil.getCurrentMaxNo(mTopics));
				mStudent.getAnswer().setObjectAnswers(content);
				mStudent.getAnswer().setObjectScores(mObjStudentScore);
				mStudent.getAnswer().setPaperType("N");
				mStudent.setStatus(StudentStatus.I.text);
				mStudent.setIsReadCard("1");
				//标记客观题发生了修改
				MarkingMenuActivity.mFragmentReadPaper.isObjectOrSubjectInput = true;
				mLoadDialog = LoadDialog.show(mContext, null, "正在保存...", false);
				MarkingMenuActivity.mFragmentReadPaper.uploadSingleStudentAnswerRequest(mStudent, true, "1", false);
				isOperator = true;
				break;
			default:
				// Other items, including home, are passed to the base class.
				isOperator = super.onOptionsItemSelected(item);
				break;
		}
		return isOperator;
	}

}
