/*
 * Runs the main screen: a toolbar with a left drawer of three entries (exam list, question bank,
 * settings), a search view, a floating button that starts exam creation, and a drawer header that
 * shows the logged-in user and lets them replace their avatar. Picking a drawer entry marks it as
 * chosen, switches the content frame to that entry's fragment by hiding the current one, and
 * adjusts the toolbar title, search hint, button visibility and option items. A submitted search
 * is sent to whichever fragment is current. The avatar flow goes from a header click through image
 * pick or capture, then a crop step, to a multipart upload whose JSON reply updates the shared
 * login info.
 */
package com.lanrimex.yeah100.act.menu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.act.markingsystem.MarkingMenuActivity;
import com.lanrimex.yeah100.adapter.DrawerLeftAdapter;
import com.lanrimex.yeah100.entity.DrawerMenu;
import com.lanrimex.yeah100.entity.DrawerMenuModel;
import com.lanrimex.yeah100.http.HttpURL;
import com.lanrimex.yeah100.http.ImageRequest;
import com.lanrimex.yeah100.ui.CircleImageView;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.utils.CommonUtil;
import com.lanrimex.yeah100.utils.ImageSelectHolder;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.UMengUtil;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lapism.searchview.SearchView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private Toolbar mToolbar;
    private DrawerLayout mDrawerLayout;
    /**
     * Filled by initData with one model per drawer entry; the adapter renders it and each model's
     * isChoose flag drives the highlighted row.
     */
    private List<DrawerMenuModel> mDrwerList; // 首页侧边栏
    private FloatingActionButton mFloatingActionButton;
    /**
     * The fragment currently shown; searchData and switchContent compare it by identity against
     * the three fragment fields.
     */
    private Fragment isFragment;// 用于切换Fragment
    private FragmentExam mFragmentExam;
    private FragmentQuestion mFragmentQuestion;
    private FragmentSetting mFragmentSetting;
    private SearchView mSearchView;
    /**
     * Captured in onCreateOptionsMenu and null until then, so the show and hide helpers do nothing
     * before the menu exists.
     */
    private Menu mMenu;

    // 头像
    private CircleImageView mUserHeaderIv;
    // 用户名
    private TextView mUserNameTv;
    // 用户手机
    private TextView mUserPhoneTv;

    private ListView mMenuList;

    private LoadDialog mLoadDialog;

    /**
     * Parallel to drawableId: index i pairs a title with its icon, and the index is also the
     * position handled by selectMenuItem.
     */
    private String[] menu = { "考试列表", "题库", "设置" };

    // 图标
    private int[] drawableId = { R.mipmap.examiantion, R.mipmap.question_lib, R.mipmap.setting };

    private DrawerLeftAdapter leftAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageRequest.init(); // an earlier home screen's image queue is stopped
        setContentView(R.layout.activity_home);
        // initData must run before initView because the drawer adapter is built from mDrwerList,
        // and setSearchView must run after initView because it configures the view found there.
        initData();
        initView();
        initFragment(savedInstanceState);
        setSearchView();
    }
    /**
     * Set on each avatar click and used later in onActivityResult to start the crop step.
     */
    public ImageSelectHolder mImageHolder;
    /**
     * 初始化左边侧滑条Menu信息
     */
    private void initData() {
        mDrwerList = new ArrayList<DrawerMenuModel>();
        // The bound 3 matches the length of both menu and drawableId; a fourth entry needs all
        // three changed.
        for (int i = 0; i < 3; i++) {
            DrawerMenuModel menuModel = new DrawerMenuModel();
            menuModel.setDrawerMenu(new DrawerMenu(drawableId[i], menu[i]));
            menuModel.setIsChoose(false);
            mDrwerList.add(menuModel);
        }
    }

    /**
     * 设置用户信息
     */
    private void setUserInfo() {
        // An empty nickname falls back to the account name, so a user without a nickname still
        // sees a label.
        if (TextUtils.isEmpty(Yeah100.loginInfo.userInfo.nickName)) {
            mUserNameTv.setText(Yeah100.loginInfo.userInfo.name);
        } else {
            mUserNameTv.setText(Yeah100.loginInfo.userInfo.nickName);
        }
        mUserPhoneTv.setText(Yeah100.loginInfo.userInfo.phoneNo);
        ImageRequest.getInstance(mQueue).get(mUserHeaderIv);
    }

    /**
     * 初始化视图方法
     */
    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.home_drawer_ly);
        mFloatingActionButton = (FloatingActionButton) findViewById(R.id.home_fab_button);
        mSearchView = (SearchView) findViewById(R.id.home_searchView);
        mMenuList = (ListView) findViewById(R.id.list_left_drawer);

        mUserHeaderIv = (CircleImageView) findViewById(R.id.image_head);
        mUserHeaderIv.setOnClickListener(this);

        // Built before the list is shown; every later highlight change mutates mDrwerList in place
        // and calls notifyDataSetChanged on this adapter.
        leftAdapter = new DrawerLeftAdapter(mContext, mDrwerList);
        mMenuList.setAdapter(leftAdapter);
        mMenuList.setOnItemClickListener(this);

        mUserNameTv = (TextView) findViewById(R.id.home_user_name);
        mUserPhoneTv = (TextView) findViewById(R.id.home_phone);
        configView();

        // Only runs with a login present, because setUserInfo reads fields of Yeah100.loginInfo
        // without checks.
        if (Yeah100.loginInfo != null) {
            setUserInfo();
        }
    }

    /**
     * 初始化视图
     */
    private void configView() {
        mToolbar.setTitle("考试列表");
        setSupportActionBar(mToolbar);
        // Drawer及其开关
        ActionBarDrawerToggle mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Syncing draws the toolbar's drawer icon in the state that matches the drawer;
        // registering the toggle as a listener below keeps it in step afterwards.
        mActionBarDrawerToggle.syncState();
        // 设置抽屉监听
        mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);
        // 创建考试
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MarkingMenuActivity.class);
                // Request code 256 is the one onActivityResult checks to reload the exam list
                // after the creation screen reports a change.
                startActivityForResult(intent, 256);
            }
        });
    }

    /**
     * 设置SearchView
     */
    private void setSearchView() { // SearchView图标图像、文字动画
        mSearchView.setVersion(1002);
        mSearchView.setVersionMargins(2002);

        mSearchView.setTextSize(16);
        mSearchView.setHint("搜索考试");
        mSearchView.setDivider(false);
        mSearchView.setVoice(false);
        mSearchView.setVoiceText("Set permission on Android 6+ !");
        mSearchView.setAnimationDuration(300);

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Closes the search view before the query is dispatched, so the refreshed list is
                // not covered by it.
                mSearchView.close(true);
                return searchData(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing unhandled here; searching only happens on submit.
                return false;
            }

        });
    }

    /**
     * 数据搜索处理
     *
     * @param query 查询内容
     * @return 是否处理搜索
     */
    private boolean searchData(String query) {
        // With the exam list current, the query becomes the exam name filter; with the question
        // bank current it becomes the tag filter; the settings branch does nothing.
        if (isFragment == mFragmentExam) {// 考试列表搜索
            // setRefreshing is posted to the layout's queue so the spinner is shown after any
            // pending layout pass, not during it.
            mFragmentExam.mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mFragmentExam.mSwipeRefreshLayout.setRefreshing(true);
                }
            });
            mFragmentExam.mExaminationName = query.toString().trim();
            mFragmentExam.searchExaminationInfo();
        } else if (isFragment == mFragmentQuestion) {// 题库列表搜索
            mFragmentQuestion.mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mFragmentQuestion.mSwipeRefreshLayout.setRefreshing(true);
                }
            });
            mFragmentQuestion.tagName = query.toString().trim();
            mFragmentQuestion.getQuestionBankList();
        } else if (isFragment == mFragmentSetting) {// 设置搜索

        }
        // True is returned for every branch, so the search view treats any submit as handled,
        // including while settings is current.
        return true;
    }

    /**
     * 初始化Fragment
     * 
     * @param savedInstanceState 重建活动
     */
    public void initFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (mFragmentExam == null) {
                mFragmentExam = new FragmentExam();
            }
            isFragment = mFragmentExam;
            // Only on a fresh start is the exam fragment placed with replace and made current. On
            // recreation the fragment manager restores the container itself, and the fields and
            // isFragment are taken from the restored fragments.
            ft.replace(R.id.content_frame, mFragmentExam).commit();
        } else {
            // On recreation each restored fragment is matched to its field by type; fragments of
            // other types are skipped by the continue, and the one that is not hidden becomes
            // current.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment f : fragments) {
                    if (f instanceof FragmentExam) {
                        mFragmentExam = (FragmentExam) f;
                    } else if (f instanceof FragmentQuestion) {
                        mFragmentQuestion = (FragmentQuestion) f;
                    } else if (f instanceof FragmentSetting) {
                        mFragmentSetting = (FragmentSetting) f;
                    } else {
                        continue;
                    }
                    if (!f.isHidden()) {
                        isFragment = f;
                    }
                }
            }
        }
    }

    /* The click listner for ListView in the navigation drawer */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clears every entry first so exactly one row is highlighted, for example tapping position
        // 1 leaves only the question bank row chosen.
        for (DrawerMenuModel model : mDrwerList) {
            model.setIsChoose(false);
        }
        mDrwerList.get(position).setIsChoose(true);
        leftAdapter.notifyDataSetChanged();

        selectMenuItem(position);
    }

    private void selectMenuItem(int position) {
        // Positions follow the order of the menu array; fragments are created lazily the first
        // time their entry is picked and then reused.
        switch (position) {
        case 0:// 考试列表
            showEditMenu();
            if (mFragmentExam == null) {
                mFragmentExam = new FragmentExam();
            }
            mToolbar.setTitle("考试列表");
            mSearchView.setHint("搜索考试");
            mFloatingActionButton.setVisibility(View.VISIBLE);
            switchContent(isFragment, mFragmentExam);
            break;
        case 1:// 题库
            showEditMenu();
            UMengUtil.onEvent(mContext, "question_lib_examination");
            if (mFragmentQuestion == null) {
                mFragmentQuestion = new FragmentQuestion();
            }
            mToolbar.setTitle("题库");
            mSearchView.setHint("搜索题库");
            mFloatingActionButton.setVisibility(View.GONE);
            switchContent(isFragment, mFragmentQuestion);
            break;
        case 2:// 设置
            // Settings has nothing to search, so every option item, including the search action,
            // is hidden and disabled; the other two entries restore them.
            hiddenEditMenu();
            if (mFragmentSetting == null) {
                mFragmentSetting = new FragmentSetting();
            }
            mToolbar.setTitle("设置");
            mFloatingActionButton.setVisibility(View.GONE);
            switchContent(isFragment, mFragmentSetting);
            break;
        }
        // The drawer is closed after every pick, even when the chosen entry is already current.
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * 判断显示Fragemnt还是Hide，决定Fragment的切换
     * 
     * @param from Fragment
     * @param to Fragment
     */
    public void switchContent(Fragment from, Fragment to) {
        // Picking the current fragment again does nothing. Otherwise, e.g. going from exams to the
        // question bank the first time hides exams and adds the bank; going back to exams later
        // hides the bank and shows the already added exam fragment, so both keep their state.
        if (isFragment != to) {
            isFragment = to;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (!to.isAdded()) { // 先判断是否被add过
                ft.hide(from).add(R.id.content_frame, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                ft.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Refreshes the exam list only when the creation screen returned the isUpdate flag set
            // to true.
            if (requestCode == 256) {// 新建考试后加载数据
                boolean isUpdate = data.getBooleanExtra("isUpdate", false);
                if (isUpdate) {
                    mFragmentExam.mSwipeRefreshLayout.setRefreshing(true);
                    mFragmentExam.mRefreshListener.onRefresh();
                }
            } else if (requestCode == 384) {// 新建题库后加载数据
                boolean isUpdate = data.getBooleanExtra("QUESTION_IS_UPDATE", false);
                if (isUpdate) {
                    mFragmentQuestion.mSwipeRefreshLayout.setRefreshing(true);
                    mFragmentQuestion.mRefreshListener.onRefresh();
                }
            } else if (requestCode == 1 || requestCode == 273) {// 选择或拍摄图片后裁剪
                if (data == null) {
                    mImageHolder.startCropActivity(Uri.fromFile(ImageSelectHolder.mTempFile));
                } else {
                    if (data.getData() != null) {
                        mImageHolder.startCropActivity(data.getData());
                    } else {
                        mImageHolder.startCropActivity(Uri.fromFile(ImageSelectHolder.mTempFile));
                    }
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                try {
                    handleCropResult(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        // 加载菜单文件到 menu 这个Menu实例中
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case R.id.action_indistinct_search:// 模糊搜索功能
            // The search view opens with an animation anchored at the tapped toolbar item; all
            // other items go to the base class.
            mSearchView.open(true, item);
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    /**
     * 隐藏编辑菜单
     */
    private void hiddenEditMenu() {
        if (mMenu != null) {
            // Both visibility and enabled state are changed so a hidden item cannot be triggered
            // either.
            for (int i = 0; i < mMenu.size(); i++) {
                mMenu.getItem(i).setVisible(false);
                mMenu.getItem(i).setEnabled(false);
            }
        }
    }

    /**
     * 显示编辑菜单
     */
    private void showEditMenu() {
        if (mMenu != null) {
            for (int i = 0; i < mMenu.size(); i++) {
                mMenu.getItem(i).setVisible(true);
                mMenu.getItem(i).setEnabled(true);
            }
        }
    }
    /**
     * Kept as a field so onDestroy can recycle the last decoded avatar.
     */
    private Bitmap photoBitmap;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.image_head:
            // A new holder is made for each click, replacing the one used by any earlier
            // selection.
            mImageHolder = new ImageSelectHolder(HomeActivity.this);
            mImageHolder.open(v, "image_header");
            break;
        }
    }


    public void handleCropResult(@NonNull Intent result) throws Exception {
        // UCrop.getOutput yields the cropped image's Uri from the result intent, or null if the
        // result carries none.
        Uri mCropUri = UCrop.getOutput(result);
        try {
            if (mCropUri != null) {
                // The decoded bitmap is uploaded right away; the view only shows the new avatar
                // after the server accepts it.
                photoBitmap = CommonUtil.decodeBitmap(this, mCropUri);
                uploadImage(photoBitmap, mUserHeaderIv);
            } else {
                Toast.makeText(HomeActivity.this, "裁剪图片失败！", Toast.LENGTH_LONG).show();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The temporary capture file and the cropped file are removed only when
            // ImageSelectHolder.isDisable is set, and the finally block runs whether upload
            // started or a FileNotFoundException was caught.
            if (ImageSelectHolder.isDisable) {
                if (ImageSelectHolder.mTempFile != null && ImageSelectHolder.mTempFile.exists()) {
                    ImageSelectHolder.mTempFile.delete();
                }

                if (mCropUri != null) {
                    File cropFile = new File(mCropUri.getPath());
                    if (cropFile != null && cropFile.exists()) {
                        cropFile.delete();
                    }
                }
            }
        }

    }

    /**
     * 上传图片
     *
     * @param bitmap 要上传的图片
     * @param userImageIv 上传成功后显示头像的控件
     * @throws Exception 异常
     */
    public void uploadImage(Bitmap bitmap, final ImageView userImageIv) throws Exception {
        String name = Yeah100.loginInfo.userInfo.name;
        // The file name is the MD5 of the account name, an underscore, the current time in
        // milliseconds and .jpg, so two uploads in different milliseconds never collide.
        String encoderName = CommonUtil.string2MD5(name);
        final File file = new File(Environment.getExternalStorageDirectory() + "/" + encoderName + "_"
                + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = new FileOutputStream(file);
        try {
            // JPEG at quality 100 is written to external storage; the stream is closed in finally
            // so a failed compress still releases the file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } finally {
            fos.close();
        }
        RequestParams params = new RequestParams();
        // The session token travels as a header while the image goes as the multipart part named
        // outputStream.
        params.addHeader("tokenId", Yeah100.loginInfo.tokenId);
        HttpUtils httpUtils = new HttpUtils();
        String http = new HttpURL().URL_IMAGE_UPDATE;
        params.addBodyParameter("outputStream", file);
        // The send is asynchronous: onStart shows the progress dialog, and exactly one of
        // onFailure or onSuccess later dismisses it and deletes the local file.
        httpUtils.send(HttpRequest.HttpMethod.POST, http, params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                LogUtil.d(total + ":" + current + ":" + isUploading);
            }

            @Override
            public void onStart() {
                mLoadDialog = LoadDialog.show(mContext, null, "正在上传...", false);
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                // A connection failure shows a network toast, a failure without an exception or
                // message shows the generic toast, and any other message shows no toast.
                if (exception != null && exception.getMessage() != null) {
                    if (exception.getMessage().contains("HttpHostConnectException")) {
                        MyToast.showShort(mContext, "网络断开!");
                    }
                } else {
                    MyToast.showLong(mContext, "上传头像失败");
                }
                LoadDialog.dismiss(mLoadDialog);
                if (file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String resultCode = jsonObject.getString("resultCode");
                    // Only the ok code updates the avatar; two known error codes map to their
                    // string resources and anything else gets the generic failure toast.
                    if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                        String imageId = jsonObject.getString("filePath");
                        // An empty filePath counts as a failure even with an ok code; the return
                        // still passes through the finally block, so the file is deleted and the
                        // dialog dismissed.
                        if (StringUtil.stringIsNull(imageId)) {
                            MyToast.showShort(mContext, "上传图片失败");
                            return;
                        }
                        Yeah100.loginInfo.userInfo.photoId = imageId;
                        Yeah100.isUpdateImageId = true;
                        // The display URL is the image base URL plus the photo id with .jpg
                        // removed, e.g. a filePath of abc.jpg gives the base URL followed by abc.
                        Yeah100.userImageUrl = new HttpURL().URL_IMAGE_GET + Yeah100.loginInfo.userInfo.photoId.replace(".jpg", "");
                        MyToast.showShort(mContext, "上传头像成功");
                        // Reloads the header image with the updated shared user info, using the
                        // same call as setUserInfo.
                        ImageRequest.getInstance(mQueue).get(userImageIv);
                    } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                        MyToast.showShort(mContext, R.string.user_info_03051_000001E);
                    } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                        MyToast.showShort(mContext, R.string.user_info_030599_999999E);
                    } else {
                        MyToast.showShort(mContext, "上传头像失败");
                    }
                } catch (JSONException e) {
                    LogUtil.e("JSON异常", e);
                    MyToast.showShort(mContext, "上传图片失败");
                } finally {
                    if (file.exists()) {
                        file.delete();
                    }
                    LoadDialog.dismiss(mLoadDialog);
                }

            }
        });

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
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the last decoded avatar once the screen is gone, and the null check skips this
        // when no crop ever succeeded.
        if (photoBitmap != null && !photoBitmap.isRecycled()) {
            photoBitmap.recycle();
            photoBitmap = null;
        }
    }

}
