/*
 * Shows a paged, searchable list of questions for one examination id, with swipe-to-refresh and
 * scroll-to-load-more. Refresh, search submit and load-more each set isLoadMore and call
 * getQuestionList, which works out the start offset and queues a Volley request. questionListener
 * then replaces or appends to the shared mList that the adapter renders, clears the busy flags,
 * and attaches or removes the load-more listener by comparing the list size with totalCount.
 * Images picked from the menu or by the adapter are cropped with UCrop, then either passed to
 * QuestionUploadActivity or uploaded by the adapter, depending on upLoadType; returning from
 * upload or edit screens triggers a fresh refresh.
 */
package com.lanrimex.yeah100.act.questionlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.adapter.QuestionAdapter;
import com.lanrimex.yeah100.entity.question.Question;
import com.lanrimex.yeah100.http.QuestionRequest;
import com.lanrimex.yeah100.ui.AutoLoadRecylerView;
import com.lanrimex.yeah100.ui.animator.CustomItemAnimator;
import com.lanrimex.yeah100.utils.CommonUtil;
import com.lanrimex.yeah100.utils.ImageSelectHolder;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.constant.PaperType;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lapism.searchview.SearchView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionListActivity extends BaseActivity implements
		AutoLoadRecylerView.LoadMoreListener {
	public QuestionRequest mRequest;
	private List<Question> mList;
	private QuestionAdapter mAdapter;
	public ImageSelectHolder mImageSelectHolder;
	public SwipeRefreshLayout mSwipeRefreshLayout;
	private AutoLoadRecylerView mQuestionRecylerView;
	private Toolbar mToolBar;
	public SwipeRefreshLayout.OnRefreshListener mRefreshListener;
	private SearchView mSearchView;
	private String searchText;
	private String mExaminationId;
	/**
	 * True only while the pending request is a load-more; it picks append versus replace and
	 * whether the offset advances.
	 */
	private boolean isLoadMore = false;
	private TextView mEmptyTv;
	/**
	 * Set while a list request is in flight, so onLoadMore ignores further scroll triggers until a
	 * response or error arrives.
	 */
	private boolean isRefreshOrLoadMore = false;
	public int upLoadType = 0; // 0：跳转上传题目页面，其他：由适配器上传图片
	/**
	 * Page size; mStartIndex steps by this amount.
	 */
	private int mSelectCount = 10;
	private int mStartIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_list);
		// initData must run first because configView attaches mAdapter, which initData builds
		// around mList.
		initData();
		initView();
		configView();
		setSearchView();
	}

	// 初始化数据
	private void initData() {
		mRequest = QuestionRequest.getInstance();
		mExaminationId = (String) getIntent().getSerializableExtra("questionlist");
		mList = new ArrayList<>();
		// The adapter holds the same mList instance, so the clear and addAll calls in
		// questionListener show up after notifyDataSetChanged.
		mAdapter = new QuestionAdapter(mContext, this, mList, mExaminationId, mQueue);
		mImageSelectHolder = new ImageSelectHolder(this);
	}

	// 初始化View
	private void initView() {
		mEmptyTv = (TextView) findViewById(R.id.question_empty_tv);
		mToolBar = (Toolbar) findViewById(R.id.toolbar_question_list);
		mSearchView = (SearchView) findViewById(R.id.question_searchView);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.question_list_swipe);
		mQuestionRecylerView = (AutoLoadRecylerView) findViewById(R.id.question_list);
		mToolBar.setTitle("题目");

		setSupportActionBar(mToolBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishMenuActivity();
			}
		});
	}

	// 配置View
	private void configView() {
		mQuestionRecylerView.setLayoutManager(new LinearLayoutManager(this));
		mQuestionRecylerView.setItemAnimator(new CustomItemAnimator());
		mQuestionRecylerView.setAdapter(mAdapter);
		mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh drops any active search filter and reloads from offset 0.
				searchText = "";
				isLoadMore = false;
				getQuestionList();
			}
		};
		mSwipeRefreshLayout.setColorScheme(R.color.question_appbar_Accent);
		mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
		// Posted to the view's queue, so the spinner is switched on after the current layout pass
		// rather than immediately.
		mSwipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
			}
		});
		// Calling the listener directly starts the first load, because setRefreshing alone does
		// not fire onRefresh.
		mRefreshListener.onRefresh();
		// The list stays hidden until questionListener's finally block makes it visible.
		mQuestionRecylerView.setVisibility(View.GONE);
	}

	// 配置搜索控件
	private void setSearchView() {

		mSearchView.setVersion(1002);
		mSearchView.setVersionMargins(2002);
		mSearchView.setTextSize(16);
		mSearchView.setHint("搜索题目");
		mSearchView.setDivider(false);
		mSearchView.setVoice(false);
		mSearchView.setVoiceText("Set permission on Android 6+ !");
		mSearchView.setAnimationDuration(300);

		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				mSearchView.close(true);
				// searchText persists, so later load-more pages keep the same filter until a
				// refresh clears it.
				searchText = query.toString();
				mSwipeRefreshLayout.post(new Runnable() {
					@Override
					public void run() {
						mSwipeRefreshLayout.setRefreshing(true);
					}
				});
				isLoadMore = false;
				getQuestionList();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
	}

	// 上拉加载更多
	@Override
	public void onLoadMore() {
		// Without this guard, a second trigger during a request would advance mStartIndex twice
		// and skip a page.
		if (!isRefreshOrLoadMore) {
			isLoadMore = true;
			getQuestionList();
		}
	}

	public void getQuestionList() {
		if (isLoadMore) {
			// With a page size of 10, the offsets run 0, 10, 20 across two load-mores, and any
			// refresh or search resets them to 0.
			mStartIndex = mStartIndex + mSelectCount;
		} else {
			mStartIndex = 0;
		}
		questionListRequest(mStartIndex,mSelectCount,searchText);
	}

	// 题目列表
	private void questionListRequest(int startIndex,int selectCount,String searchText) {
		// Set before sending so that scroll triggers are ignored while the request is pending.
		isRefreshOrLoadMore = true;
		mEmptyTv.setVisibility(View.GONE);
		JsonObjectRequest request = mRequest.questionListRequest(startIndex, selectCount,
				mExaminationId, PaperType.NONE, searchText, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						questionListener(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						isRefreshOrLoadMore = false;
						if (isLoadMore) {
							// Rolls back the failed page's offset, so the next load-more asks for
							// the same page again; for example, 20 returns to 10 and the next
							// attempt goes to 20.
							mStartIndex = mStartIndex - mSelectCount;
						}
						isLoadMore = false;
						mRequest.disposeError(mContext, null, error, "获取题目列表失败");
						mSwipeRefreshLayout.post(new Runnable() {
							@Override
							public void run() {
								mSwipeRefreshLayout.setRefreshing(false);
							}
						});
						// Releases the auto-load view's loading state so that scrolling can
						// trigger it again.
						mQuestionRecylerView.setLoading(false);
					}
				});
		mQueue.add(request);
	}

	// 题目列表监听
	private void questionListener(JSONObject response) {
		int totalCount = 0;
		try {
			String resultCode = response.getString("resultCode");
			// Read before the result code is checked; if it is missing, getInt throws and the
			// catch shows a failure, leaving totalCount at 0.
			totalCount = response.getInt("totalCount");
			if (resultCode.equals(ResultCode.result_ok.resultCode)) {
				JSONArray jsonArray = response.getJSONArray("questionsList");
				Gson gson = new Gson();
				Type type = new TypeToken<List<Question>>() {}.getType();
				List<Question> questionListList = gson.fromJson(jsonArray.toString(), type);
				// Only an empty first page shows the empty text; an empty load-more page simply
				// appends nothing.
				if ((questionListList == null || questionListList.size() == 0) && !isLoadMore) {
					mEmptyTv.setVisibility(View.VISIBLE);
					mList.clear();
				}
				if (!isLoadMore) {
					mList.clear();
				}
				mList.addAll(questionListList);
				mAdapter.notifyDataSetChanged();
			} else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
				MyToast.showShort(mContext, R.string.questionlib_09101_000001E);
			} else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
				MyToast.showShort(mContext, R.string.questionlib_091099_999999E);
			} else {
				MyToast.showShort(mContext, "获取题目列表失败");
			}
		} catch (Exception e) {
			LogUtil.e("Json异常", e);
			MyToast.showShort(mContext, "获取题目列表失败");
		} finally {
			// Runs on every outcome, including non-ok codes and parse errors, so the busy flags
			// and spinner are always reset.
			isRefreshOrLoadMore = false;
			isLoadMore = false;
			mQuestionRecylerView.setLoading(false);
			mQuestionRecylerView.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
			mSwipeRefreshLayout.post(new Runnable() {
				@Override
				public void run() {
					mSwipeRefreshLayout.setRefreshing(false);
				}
			});
			// For example, with totalCount 25, the listener stays attached at 20 items and is
			// removed at 25; a totalCount of 0 from a failed parse also removes it.
			if (mList.size() >= totalCount) {
				mQuestionRecylerView.setLoadMoreListener(null);
			} else {
				mQuestionRecylerView.setLoadMoreListener(QuestionListActivity.this);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes through the same finish path as the toolbar's navigation button.
			finishMenuActivity();
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	private void finishMenuActivity() {
		IntentUtil.finishActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Volley request queue when this screen is destroyed.
		mQueue.stop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_question_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.question_search:
			mSearchView.open(true, item);
			break;
		case R.id.question_upload:
			// 0 sends the cropped image on to QuestionUploadActivity in handleCropResult instead
			// of to the adapter.
			upLoadType = 0;
			mImageSelectHolder.open(mToolBar, "image_question");
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
			try {
				if (resultCode == Activity.RESULT_OK) {
					if ((requestCode == 1 || requestCode == 273)) {
						// When the result carries no data Uri, the image is read from the holder's
						// mTempFile instead.
						if (data == null) {
							Uri selectedUri = Uri.fromFile(mImageSelectHolder.mTempFile);
							mImageSelectHolder.startCropActivity(selectedUri);
						} else if (data.getData() != null) {
							mImageSelectHolder.startCropActivity(data.getData());
						} else {
							Uri selectedUri = Uri.fromFile(mImageSelectHolder.mTempFile);
							mImageSelectHolder.startCropActivity(selectedUri);
						}
					} else if (requestCode == UCrop.REQUEST_CROP) {
						handleCropResult(data);
					} else if (requestCode == 1536) {
						mSwipeRefreshLayout.post(new Runnable() {
							@Override
							public void run() {
								mSwipeRefreshLayout.setRefreshing(true);
							}
						});
						mRefreshListener.onRefresh();
					} else if (requestCode == 320 || requestCode == 336) {
						// The list is reloaded only when the returning screen reports an update
						// through this extra.
						if (data.getBooleanExtra("QUESTION_IS_UPDATE", false)) {
							mSwipeRefreshLayout.post(new Runnable() {
								@Override
								public void run() {
									mSwipeRefreshLayout.setRefreshing(true);
								}
							});
							mRefreshListener.onRefresh();
						}
					}
				}
				// Checked outside the RESULT_OK branch because a crop error arrives with its own
				// result code.
				if (resultCode == UCrop.RESULT_ERROR) {
					mImageSelectHolder.handleCropError(data);
				}

		} catch (Exception e) {
			// Exceptions are printed and not rethrown, which also absorbs the Exception that
			// handleCropResult declares.
			e.printStackTrace();
		}
	}

	public void handleCropResult(@NonNull Intent result) throws Exception {
		final Uri resultUri = UCrop.getOutput(result);
		try {
			if (resultUri != null) {
				// The bitmap is decoded on both paths but used only by the adapter upload.
				Bitmap photoBitmap = CommonUtil.decodeBitmap(this, resultUri);
				if (upLoadType == 0) {
					// Cleared before starting the upload screen so that the finally block keeps
					// the cropped file, which is still referenced by the Uri passed in the intent.
					mImageSelectHolder.isDisable = false;
					Intent intent = new Intent(QuestionListActivity.this, QuestionUploadActivity.class);
					intent.putExtra("examinationId", mExaminationId);
					intent.putExtra("question_upload_url", resultUri);
					this.startActivityForResult(intent, 1536);
				} else {
					mAdapter.uploadImage(photoBitmap);
				}
			} else {
				Toast.makeText(this, "裁剪图片失败！", Toast.LENGTH_LONG).show();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// While isDisable is set, the temp capture file and the cropped output are deleted
			// once they have been handled.
			if (mImageSelectHolder.isDisable) {
				if (mImageSelectHolder.mTempFile != null) {
					if (mImageSelectHolder.mTempFile.exists()) {
						mImageSelectHolder.mTempFile.delete();
					}
				}
				if (resultUri != null) {
					final File selectFile = new File(resultUri.getPath());
					if (selectFile != null && selectFile.exists()) {
						selectFile.delete();
					}
				}
			}
		}
	}
}
