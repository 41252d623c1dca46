/*
 * Main screen with a bottom menu of four text tabs that swap fragments inside one content
 * container, and the place where background version checks and logout requests are sent and
 * answered. onCreate binds the tab views, takes back any fragments the fragment manager restored,
 * and selects the first tab. setTabSelection then hides every fragment that exists and shows or
 * lazily adds the chosen one in a single transaction. Version and logout requests share one Volley
 * success listener and one error listener, and mRequestFlag, set just before each request, decides
 * which handler a response reaches. Back presses first close open side menus or edit mode, and
 * otherwise need two presses within 1.5 seconds to go to the home screen.
 */
package com.lanrimex.yeah100.act.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.GuideActivity;
import com.lanrimex.yeah100.act.LoginActivity;
import com.lanrimex.yeah100.act.base.BaseFragmentActivity;
import com.lanrimex.yeah100.entity.NewFriend;
import com.lanrimex.yeah100.entity.VersionInfo;
import com.lanrimex.yeah100.service.NetworkService;
import com.lanrimex.yeah100.service.VersionUpdateService;
import com.lanrimex.yeah100.util.EnvironmentConfig;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.SPUtil;
import com.lanrimex.yeah100.utils.SystemApp;
import com.lanrimex.yeah100.utils.UMengUtil;
import com.lanrimex.yeah100.utils.VersionUtil;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.utils.constant.RoleEnum;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.dialog.UpdateInfoDialog;
import com.lanrimex.yeah100.http.ImageRequest;
import com.lanrimex.yeah100.http.SettingRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带底部菜单的主页面
 */
public class FragmentTabActivity extends BaseFragmentActivity implements View.OnClickListener {
	public TextView mHomeTv, mExamTv, mErrorTv, mSettingTv;// 底部菜单
	private FragmentManager mFm; // 碎片布局管理
	public FragmentHome mFragmentHome; // 首页
	public FragmentExam mFragmentExam; // 原创考试
	public FragmentError mFragmentError; // 错题本
	public FragmentSetting mFragmentSetting; // 系统设置
	public LinearLayout mMainMenu;

	/**
	 * Starts at -1 so the first setTabSelection(0) never matches it and always builds the first
	 * transaction; a repeated index scrolls the tab instead of switching.
	 */
	private int lastIndex = -1; // 记录最后一次选中的Tabs

	/**
	 * Set by logoutRequest and read by both logout handlers: true ends the process, false returns
	 * to the login screen.
	 */
	public boolean isExit = false; // 是否退出
	/**
	 * True only during the 1.5 s window after the first back press.
	 */
	public boolean isDoubleExit = false; // 是否双击退出

	private SettingRequest mRequest;
	private LoadDialog mLoadDialog;
	/**
	 * Normal icons in the same order as menuTvs (home, exam, error, setting), so index i of both
	 * arrays belongs to one tab in clearSelection.
	 */
	private int drawableIds[] = { R.drawable.menu_home_normal, R.drawable.menu_exam_normal,
			R.drawable.menu_error_normal, R.drawable.menu_setting_normal };
	private TextView[] menuTvs = null; // 底部菜单数组

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		setStatusAttr(true, Color.TRANSPARENT);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_menu);
		
		mRequest = SettingRequest.getInstance();
		ImageRequest.init(); // an earlier home screen's image queue is stopped

		// 获得控件实例
		initViews();
		// 获得碎片布局管理实例
		mFm = getSupportFragmentManager();

		// The version check runs 3 s after creation, and only if EnvironmentConfig.isUpdate is
		// true at that moment.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (EnvironmentConfig.isUpdate) {
					versionDetectRequest();
				}
			}
		}, 3 * 1000L);

		if (savedInstanceState != null) {
			// On recreation the fragment manager restores the tabs; the fields are taken from them.
			for (Fragment f : mFm.getFragments()) {
				if (f instanceof FragmentHome) {
					mFragmentHome = (FragmentHome) f;
				} else if (f instanceof FragmentExam) {
					mFragmentExam = (FragmentExam) f;
				} else if (f instanceof FragmentError) {
					mFragmentError = (FragmentError) f;
				} else if (f instanceof FragmentSetting) {
					mFragmentSetting = (FragmentSetting) f;
				}
			}
		}
		// Runs after the fields are recovered, so a restored fragment is shown again rather than
		// added a second time into the container.
		setTabSelection(0);

		// A null, empty or whitespace-only lastLoginOn opens GuideActivity one second later, on
		// top of this screen; the null test comes first so trim is never called on null.
		String lastLogin = Yeah100.loginInfo.userInfo.lastLoginOn;
		if (lastLogin == null || lastLogin.trim().equals("")) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					IntentUtil.startActivity(FragmentTabActivity.this, GuideActivity.class);
				}
			}, 1 * 1000L);
		}

	}

	/**
	 * 获得控件实例
	 */
	private void initViews() {
		mHomeTv = (TextView) findViewById(R.id.main_menu_home);
		mExamTv = (TextView) findViewById(R.id.main_menu_exam);
		mErrorTv = (TextView) findViewById(R.id.main_menu_error);
		mSettingTv = (TextView) findViewById(R.id.main_menu_setting);
		mMainMenu = (LinearLayout) findViewById(R.id.main_menu);

		// 初始化菜单数组控件
		menuTvs = new TextView[] { mHomeTv, mExamTv, mErrorTv, mSettingTv };

		// The teacher role gets a different label on the third tab; every other role gets the
		// default label.
		if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
			mErrorTv.setText("题库");
		} else {
			mErrorTv.setText("错题本");
		}

		mHomeTv.setOnClickListener(this);
		mExamTv.setOnClickListener(this);
		mErrorTv.setOnClickListener(this);
		mSettingTv.setOnClickListener(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 从后台切换回前台，处理头像变化
		if (Yeah100.isUpdateImageId) {
			Yeah100.isUpdateImageId = false;
			
			if(mFragmentSetting!=null)
			ImageRequest.getInstance(mQueue).get(mFragmentSetting.mUserIv);
			ImageRequest.getInstance(mQueue).get(mFragmentHome.mUserIv);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Menu ids map to tab indexes 0, 1 and 3; the third button shows a toast instead, so index
		// 2 is reached only when setTabSelection(2) is called directly.
		case R.id.main_menu_home:
			setTabSelection(0);
			break;
		case R.id.main_menu_exam:
			setTabSelection(1);
			break;
		case R.id.main_menu_error:
			MyToast.showLong(mContext, "该功能暂未开放，敬请期待！");
			break;
		case R.id.main_menu_setting:
			setTabSelection(3);
			break;
		default:
			break;
		}
	}

	/**
	 * 选中Tabs表示活动碎片
	 * 
	 * @param index
	 */
	public void setTabSelection(int index) {
		// Re-selecting the current tab scrolls that fragment to the top and opens no transaction;
		// index 3 has no case, so re-tapping settings does nothing.
		if (lastIndex == index) {
			// 再次选中当前Tab时回到顶部
			switch (index) {
			case 0:
				mFragmentHome.move2Top();
				break;
			case 1:
				mFragmentExam.move2Top();
				break;
			case 2:
				mFragmentError.move2Top();
				break;
			default:
				break;
			}
		} else {

			// Example, moving from tab 0 to 1: clearSelection resets all four icons, hideFragments
			// hides home, case 1 adds FragmentExam the first time and shows it on later visits,
			// then commit.
			lastIndex = index;
			// 清空Tabs，重置图片控件和文字控件的颜色
			clearSelection();
			// 开启一个碎片布局管理事务
			FragmentTransaction transaction = mFm.beginTransaction();
			// 隐藏所有的碎片，以准备切换碎片
			hideFragments(transaction);

			switch (index) {
			case 0:
				mHomeTv.setTextColor(getResources().getColor(R.color.main_menu_font_pressed));
				Drawable homeDrawable = getResources().getDrawable(R.drawable.menu_home_pressed);
				// setCompoundDrawables draws with the drawable's own bounds, so they are set to
				// its intrinsic size first or the icon would not appear.
				homeDrawable.setBounds(0, 0, homeDrawable.getIntrinsicWidth(), homeDrawable.getIntrinsicHeight());
				mHomeTv.setCompoundDrawables(null, homeDrawable, null, null);
				// Each tab fragment is created once and afterwards only hidden or shown, so its
				// view state survives tab switches.
				if (mFragmentHome == null) {
					mFragmentHome = new FragmentHome();
					transaction.add(R.id.menu_content, mFragmentHome);
				} else {
					transaction.show(mFragmentHome);
				}
				break;
			case 1:
				mExamTv.setTextColor(getResources().getColor(R.color.main_menu_font_pressed));
				Drawable examDrawable = getResources().getDrawable(R.drawable.menu_exam_pressed);
				examDrawable.setBounds(0, 0, examDrawable.getIntrinsicWidth(), examDrawable.getIntrinsicHeight());
				mExamTv.setCompoundDrawables(null, examDrawable, null, null);
				if (mFragmentExam == null) {
					mFragmentExam = new FragmentExam();
					transaction.add(R.id.menu_content, mFragmentExam);
				} else {
					transaction.show(mFragmentExam);
				}
				break;
			case 2:
				mErrorTv.setTextColor(getResources().getColor(R.color.main_menu_font_pressed));
				Drawable errorDrawable = getResources().getDrawable(R.drawable.menu_error_pressed);
				errorDrawable.setBounds(0, 0, errorDrawable.getIntrinsicWidth(), errorDrawable.getIntrinsicHeight());
				mErrorTv.setCompoundDrawables(null, errorDrawable, null, null);
				if (mFragmentError == null) {
					mFragmentError = new FragmentError();
					transaction.add(R.id.menu_content, mFragmentError);
				} else {
					transaction.show(mFragmentError);
				}
				break;			
			case 3:
				mSettingTv.setTextColor(getResources().getColor(R.color.main_menu_font_pressed));
				Drawable settingDrawable = getResources().getDrawable(R.drawable.menu_setting_pressed);
				settingDrawable.setBounds(0, 0, settingDrawable.getIntrinsicWidth(),
						settingDrawable.getIntrinsicHeight());
				mSettingTv.setCompoundDrawables(null, settingDrawable, null, null);
				if (mFragmentSetting == null) {
					mFragmentSetting = new FragmentSetting();
					transaction.add(R.id.menu_content, mFragmentSetting);
				} else {
					transaction.show(mFragmentSetting);
				}
				break;
			default:
				break;
			}
			// commit schedules the transaction on the main thread; it is not applied immediately.
			transaction.commit();

		}
	}

	/**
	 * 清空Tabs，重置图片控件和文字控件的颜色
	 */
	private void clearSelection() {
		// Puts every tab back to the normal colour and icon; setTabSelection then highlights the
		// chosen one.
		int fontNormal = getResources().getColor(R.color.main_menu_font_normal);
		for (int i = 0; i < drawableIds.length; i++) {
			Drawable temp = getResources().getDrawable(drawableIds[i]);
			temp.setBounds(0, 0, temp.getIntrinsicWidth(), temp.getIntrinsicHeight());
			menuTvs[i].setCompoundDrawables(null, temp, null, null);
			menuTvs[i].setTextColor(fontNormal);
		}
	}

	/**
	 * 隐藏所有的碎片
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// A null field means that tab has never been opened, so there is nothing to hide.
		if (mFragmentHome != null) {
			transaction.hide(mFragmentHome);
		}
		if (mFragmentExam != null) {
			transaction.hide(mFragmentExam);
		}
		if (mFragmentError != null) {
			transaction.hide(mFragmentError);
		}
		if (mFragmentSetting != null) {
			transaction.hide(mFragmentSetting);
		}
	}

	/**
	 * 手机回退键触发事件	 
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false; // 事件未被处理

		// Checked in order: exam side menu, error side menu, error edit mode, and only then the
		// double-press exit; the back key is always reported as handled, so default handling never
		// finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mFragmentExam != null && mFragmentExam.mSlidingMenu.isMenuShowing())
			{
				mFragmentExam.mSlidingMenu.toggle();// 关闭侧滑菜单
			} else if (mFragmentError != null && mFragmentError.mSlidingMenu.isMenuShowing())
			{
				mFragmentError.mSlidingMenu.toggle();// 关闭侧滑菜单
			} else {

				if (mFragmentError != null && mFragmentError.mIsEdit) {
					mFragmentError.hideEdit();
				} else {
					// 双击退出程序
					doubleClick();
				}
			}
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);// 把事件传递给其他事件处理者。
		}

		return result;
	}

	/**
	 * 双击退出程序
	 */
	private void doubleClick() {
		// The first press sets the flag and a Timer clears it after 1500 ms on its own thread,
		// cancelling itself after that one run; a second press inside the window opens the
		// launcher and leaves this activity in the background rather than finishing it.
		if (!isDoubleExit) {
			final Timer timer = new Timer();
			isDoubleExit = true;
			MyToast.showShort(mContext, "再按一次退出");
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					isDoubleExit = false;
					timer.cancel();
				}
			}, 1500); // 1.5秒内再按一次后退键

		} else {
            // 回到桌面
	        Intent intent = new Intent();     
            intent.setAction(Intent.ACTION_MAIN);     
            intent.addCategory(Intent.CATEGORY_HOME);     
            startActivity(intent); 
            
		}
	}

	/**
	 * 版本后台检测请求
	 */
	private void versionDetectRequest() {
		// The flag is set before the request is queued so the shared listener routes the answer to
		// versionListener.
		mRequestFlag = RequestFlag.version;
		String curVersion = VersionUtil.getVersionName(this);
		String name = "易100";
		// The request carries the app name and the current versionName from the package.
		JsonObjectRequest request = mRequest.softwareVersionRequest(name, curVersion, listener, errorListener);
		mQueue.add(request);
	}

	/**
	 * 登出请求
	 * 
	 * @param content
	 *            正在加载文本
	 * @param isExit
	 *            是否退出系统
	 */
	public void logoutRequest(String content, boolean isExit) {
		this.isExit = isExit;
		mRequestFlag = RequestFlag.logout;
		// The queue is stopped while the load dialog, which receives the queue, is shown and the
		// logout request added, then started again.
		mQueue.stop();
		mLoadDialog = LoadDialog.show(mContext, null, content, mQueue);
		JsonObjectRequest request = mRequest.logoutRequest(listener, errorListener);
		mQueue.add(request);
		mQueue.start();
	}

	enum RequestFlag {
		none, logout, version
	}

	/**
	 * With none, the success listener ignores any response.
	 */
	private RequestFlag mRequestFlag = RequestFlag.none;

	Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if (mRequestFlag == RequestFlag.logout) {
				logoutListener(response);
			} else if (mRequestFlag == RequestFlag.version) {
				versionListener(response);
			}

		}
	};

	List<NewFriend> mAllList = null;
	List<NewFriend> mList = new ArrayList<NewFriend>();

	/**
	 * 版本检测响应处理
	 * 
	 * @param response
	 */
	private void versionListener(JSONObject response) {
		try {
			// Only a resultCode equal to result_ok is acted on; a missing key makes getString or
			// getInt throw JSONException, which is caught below, so no dialog appears.
			String resultCode = response.getString("resultCode");
			if (resultCode.equals(ResultCode.result_ok.resultCode)) {
				Integer latestVersion = response.getInt("latestVersion");
				// getInt returns a primitive that is boxed here, so latestVersion is never null;
				// any value other than 1 shows the update dialog.
				if (latestVersion != null && latestVersion != 1) {
					JSONObject jsonObject = response.getJSONObject("latestVersionInfo");
					Gson gson = new Gson();
					// The parsed VersionInfo is kept in Yeah100.versionInfo; the dialog title is
					// built as name + "(" + latestVersion + ")", for example "A(2.0)".
					Yeah100.versionInfo = gson.fromJson(jsonObject.toString(), VersionInfo.class);
					UpdateInfoDialog promptDialog = new UpdateInfoDialog(FragmentTabActivity.this,
							Yeah100.versionInfo.getName() + "(" + Yeah100.versionInfo.getLatestVersion() + ")",
							Yeah100.versionInfo.getChanges());
					promptDialog.setOnConfirmButton("更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Confirming dismisses the dialog and starts VersionUpdateService;
							// cancelling only dismisses it.
							Intent intent2 = new Intent(mContext, VersionUpdateService.class);
							startService(intent2);
						}
					});
					promptDialog.setOnCancelButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					promptDialog.show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登出响应处理
	 * 
	 * @param response
	 */
	private void logoutListener(JSONObject response) {
		// 重置图片请求
		ImageRequest.init();
		// 退出系统
		SystemApp.getInstance().exitSystem();
		// 停止网络业务
		IntentUtil.stopService(mContext, NetworkService.class);
		// Local cleanup above runs before the response is read, so even a malformed response still
		// logs the user out on this device.
		try {
			String resultCode = response.getString("resultCode");
			if (resultCode.equals(ResultCode.result_ok.resultCode)) {
				LogUtil.d("logout success");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// The finally block always closes the dialog and signs off analytics, then either
			// opens LoginActivity and removes the saved j_password, or ends the process with
			// System.exit(0).
			LoadDialog.dismiss(mLoadDialog);
			UMengUtil.onProfileSignOff();
			if (!isExit) {
				// 启动网络业务
				IntentUtil.startService(this, NetworkService.class);
				// 跳转到登录页面
				IntentUtil.startActivity(this, LoginActivity.class, true, AnimEnum.ALPHA);
				sp = SPUtil.getSharedPreferences(mContext, "yeah100.cfg");
				sp.remove("j_password");
			} else
				System.exit(0);
		}
	}

	private SPUtil sp;

	/**
	 * 访问后台请求错误回调
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// 网络请求错误监听处理
			mRequest.disposeError(mContext, mLoadDialog, error, "", false, false);

			// A failed logout request still exits locally and follows the same login-or-exit
			// choice; a failed version check only goes through disposeError.
			if (mRequestFlag == RequestFlag.logout) {
				SystemApp.getInstance().exitSystem();
				if (!isExit) {
					// 启动网络业务
					IntentUtil.startService(FragmentTabActivity.this, NetworkService.class);
					// 跳转到登录页面
					IntentUtil.startActivity(FragmentTabActivity.this, LoginActivity.class, true, AnimEnum.ALPHA);
					sp = SPUtil.getSharedPreferences(mContext, "yeah100.cfg");
					sp.remove("j_password");
				} else
					System.exit(0);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The home fragment's image holder takes results it recognises and updates the home
		// avatar; otherwise request code 257 refreshes the new-friend badges.
		if (mFragmentHome.mImageHolder != null && mFragmentHome.mImageHolder.isImageUpload(requestCode, resultCode)) {
			if (mFragmentHome.mImageHolder.isImageUpload(requestCode, resultCode)) {
				mFragmentHome.mImageHolder.onActivityResultDispose(requestCode, resultCode, data, mFragmentHome.mUserIv);
			}
		} else if (requestCode == 257) {
			setNewFriendCount();
		}
	}

	/**
	 * 设置新朋友数量
	 */
	public void setNewFriendCount() {
		// Only fragments already created have a badge to update.
		if (mFragmentHome != null) {
			setNewFriendCount(mFragmentHome.mNewFirendCountTv);
		}
		if (mFragmentSetting != null) {
			setNewFriendCount(mFragmentSetting.mNewFrientCountTv);
		}
	}

	private void setNewFriendCount(TextView tv) {
		// A non-empty list shows its size as text, for example 3 friends give "3"; an empty list
		// sets GONE, so the badge takes no space.
		if (Yeah100.newFriends.size() > 0) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(Yeah100.newFriends.size() + "");
		} else {
			tv.setVisibility(View.GONE);
		}
	}

}
