/*
 * Runs the exam-marking screen: a tab strip over a ViewPager of fragments for basic info,
 * question-type setup, standard answer, Bluetooth card reading and, for auto exams, proofreading.
 * One shared BluetoothHelper is wired to three listeners held here, for device search, connection
 * status and card reads. Each card read is sent to the standard-answer or read-paper fragment
 * according to mReadFlag and the current page, and is logged through record(). The exam and the
 * read-paper fragment sit in static fields so other classes can reach them. Leaving the screen may
 * show an unsaved-changes warning, closes any live connection and returns an "isUpdate" result.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog.Builder;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.adapter.MarkingViewPagerAdapter;
import com.lanrimex.yeah100.entity.Examination;
import com.lanrimex.yeah100.entity.marking.ReadCardRecord;
import com.lanrimex.yeah100.ui.XListView;
import com.lanrimex.yeah100.ui.dialog.BluetoothDeviceDialog;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.utils.CommonUtil;
import com.lanrimex.yeah100.utils.DateFormatUtil;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.bluetooth.BluetoothCommand;
import com.lanrimex.yeah100.utils.bluetooth.BluetoothHelper;
import com.lanrimex.yeah100.utils.bluetooth.IBluetoothSearch;
import com.lanrimex.yeah100.utils.bluetooth.IBluetoothStatus;
import com.lanrimex.yeah100.utils.bluetooth.IReadCard;
import com.lanrimex.yeah100.utils.constant.RecordType;
import com.lanrimex.yeah100.utils.constant.SheetType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 阅卷菜单 主页面
 */

public class MarkingMenuActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private int checkFlag;
    private LoadDialog mLoadDialog;
    private String[] mTitles;
    private FragmentManager mFragmentManager;
    private MarkingViewPagerAdapter mMarkingViewPagerAdapter;
    public static final int STANDARD_FLAG = 1;//新增或编辑时标准答案
    public static final int STUDENT_FLAG = 2;//编辑阅卷时validstudent学生阅卷
    public static final int SINGLE_STUDENT_FLAG = 3;//单个学生阅卷
    public static final int NOT_READ_FLAG = -1;
    public static FragmentReadPaper mFragmentReadPaper;
    public static boolean isUpdateExamination = false;//当阅卷界面更新Examination时为true
    public int mReadFlag = NOT_READ_FLAG;//用于区分阅卷界面的读卡
    public FragmentExamCreate mFragmentExamCreate, mFragmentReadPaper2;
    public FragmentTopicSetting mFragmentTopicSetting;
    public FragmentTopicNewSetting mFragmentTopicNewSetting;
    public FragmentStandardAnswer mFragmentStandardAnswer;
    public FragmentProofreading fragmentProofreading;
    public BluetoothHelper mBluetoothHelper;
    private List<Fragment> mFragments;

    private Toolbar mToolBar;
    private TabLayout mTabLayout;
    public ViewPager mViewPager;
    public static Examination mExamination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getClass() != MarkingMenuActivity.class) return; // EMenuActivity builds its own screen
        setContentView(R.layout.activity_marking_menu);
        // The order matters: initData sets mExamination before initFragment reads getIsAuto, and
        // initFragment fills mFragments before initView hands them to the adapter. The listener
        // fields passed in initBluetooth are already set, because field initializers run before
        // onCreate.
        initData();
        initBluetooth();
        initFragment();
        initView();
        configView();
    }

    private void initData() {
        // mExamination is static and stays null when the extra is absent; initFragment checks for
        // null before calling getIsAuto.
        mExamination = (Examination) getIntent().getSerializableExtra("FragmentExam.examination");
        // A missing "flag" extra gives 0, so the first page opens. The value is used as both the
        // starting page index and the title choice in initView.
        checkFlag = (int) getIntent().getIntExtra("flag", 0);
        mFragmentManager = getSupportFragmentManager();
        // onPageSelected indexes this array by page position, so its order has to match the order
        // of mFragments.
        mTitles = getResources().getStringArray(R.array.tab_titles);
    }

    private void initBluetooth() {
        // The helper is a single shared instance, so each new screen replaces the three listeners
        // left by the previous one.
        mBluetoothHelper = BluetoothHelper.getInstance(mContext);
        mBluetoothHelper.setOnReadCardListener(iReadCard);
        mBluetoothHelper.setOnBluetoothSearchListener(iBluetoothSearch);
        mBluetoothHelper.setOnBluetoothStatusListener(iBluetoothStatus);
    }

    private void initFragment() {

        mFragments = new ArrayList<>();
        mFragmentExamCreate = new FragmentExamCreate();
        mFragmentTopicSetting = new FragmentTopicSetting();
        mFragmentTopicNewSetting = new FragmentTopicNewSetting();
        mFragmentStandardAnswer = new FragmentStandardAnswer();
        mFragmentReadPaper = new FragmentReadPaper();
        mFragmentReadPaper2 = new FragmentExamCreate();
        fragmentProofreading = new FragmentProofreading();

        mFragments.add(mFragmentExamCreate);
        // An auto exam ("Y") gets the new topic-setting page and a fifth proofreading page; any
        // other exam gets four pages. In both cases the standard answer sits at index 2 and card
        // reading at index 3, which readSuccess and notFoundSheet rely on.
        if (mExamination != null && mExamination.getIsAuto().equals("Y")) {
            mFragments.add(mFragmentTopicNewSetting);
        } else {
            mFragments.add(mFragmentTopicSetting);
        }
        mFragments.add(mFragmentStandardAnswer);
        mFragments.add(mFragmentReadPaper);
        if (mExamination != null && mExamination.getIsAuto().equals("Y")) {
            mFragments.add(fragmentProofreading);
        }
    }

    private void initView() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar_marking);
        mTabLayout = (TabLayout) findViewById(R.id.tab_marking);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_marking);

        mMarkingViewPagerAdapter = new MarkingViewPagerAdapter(getSupportFragmentManager(),
                mTitles, mFragments);
        mViewPager.setAdapter(mMarkingViewPagerAdapter);
        // The page-change listener is added only after this call, so onPageSelected does not run
        // for the first page; that is why the title is set here by hand.
        mViewPager.setCurrentItem(checkFlag);
        if (checkFlag == 0) {
            mToolBar.setTitle("基础信息");
        } else if (checkFlag == 1) {
            mToolBar.setTitle("题型设置");
        } else if (checkFlag == 2) {
            mToolBar.setTitle("标准答案");
        } else if (checkFlag == 3) {
            mToolBar.setTitle("蓝牙阅卷");
        } else if (checkFlag == 4) {
            mToolBar.setTitle("校对数据");
        }
        // A limit of 5 keeps every page alive, so the fragment views that onPageSelected touches,
        // such as the read-card buttons, exist on every swipe.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.addOnPageChangeListener(this);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(mMarkingViewPagerAdapter);
    }

    private void configView() {

        // setSupportActionBar runs after initView has set the title, so the title chosen there
        // shows on the bar.
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow goes through the same warning-then-finish path as the back key in
        // onKeyUp.
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showExitWarn()) {
                    finishMenuActivity();
                }
            }
        });
    }

    private void finishMenuActivity() {
        // The close flag is set to true before disconnecting so that connBluetoonthChange shows
        // the "disconnected" toast. showConnDialog and readCardFailure pass false and so suppress
        // it.
        if (mBluetoothHelper.isConn) {
            mBluetoothHelper.setCloseBluetooth(true);
            mBluetoothHelper.closeConnectBluetooth();
        }
        // The launching intent is returned with "isUpdate" added. isUpdateExamination is static
        // and is true when the marking pages changed the exam.
        Intent resultIntent = getIntent();
        resultIntent.putExtra("isUpdate", isUpdateExamination);
        setResult(Activity.RESULT_OK, resultIntent);
        IntentUtil.finishActivity(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Changing pages cancels any pending read: the flag is reset and both read buttons show
        // "读卡" again. A card arriving after the swipe then matches no branch in readSuccess.
        mReadFlag = NOT_READ_FLAG;
        mFragmentReadPaper.mStuReadCardBt.setText("读卡");
        mFragmentStandardAnswer.mReadCardBt.setText("读卡");
        mToolBar.setTitle(mTitles[position]);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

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
        if (mQueue != null) {
            mQueue.stop();
        }
        // Clears the static fragment reference when this screen owned it; the status listener
        // checks for null before using it.
        if (mFragments != null && mFragments.contains(mFragmentReadPaper)) {
            mFragmentReadPaper = null;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is always consumed and returns true, whether or not the warning dialog
        // appeared.
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!showExitWarn()) {
                    finishMenuActivity();
                }
                break;
            default:
                flag = super.onKeyUp(keyCode, event);
                break;
        }
        return flag;
    }

    /**
     * 显示相关退出警告
     *
     * @return 是否显示了警告
     */
    private boolean showExitWarn() {
        boolean flag = false;

        // setIsChange reports unsaved basic info. Returning true stops the caller from finishing,
        // and only the dialog's "是" button then finishes the screen.
        if (mFragmentExamCreate.setIsChange()) {
            Builder builder = new Builder(mContext);
            builder.setMessage("基础信息未保存，是否要继续退出？");
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finishMenuActivity();
                }
            });
            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            flag = true;
        }
        return flag;
    }

    /**
     * 打开蓝牙对话框
     */
    public void openBluetooth() {
        Builder builder = new Builder(mContext);
        builder.setMessage("没有连接阅卷机，是否开启蓝牙连接？");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When the system request returns RESULT_OK with request code 3, onActivityResult
                // calls connectBluetooth again.
                mBluetoothHelper.connectBluetooth(MarkingMenuActivity.this);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 读取标准答案
     *
     * @param tv 读卡按钮
     */
    public void readStandardAnswer(TextView tv) {
        // This only arms the read; the card data arrives later in iReadCard.readSuccess, which
        // accepts it only while page 2 is current.
        mReadFlag = STANDARD_FLAG;
        tv.setText("等待读卡...");
    }

    private void showConnDialog(BluetoothDevice bluetoothDevice) {
        // Cancelling the dialog aborts the connection with the close flag false, so no
        // "disconnected" toast follows.
        mLoadDialog = LoadDialog.show(mContext, bluetoothDevice.getName(), "正在连接阅卷机...", false,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mBluetoothHelper.setCloseBluetooth(false);
                        mBluetoothHelper.closeConnectBluetooth();
                    }
                });
    }

    /**
     * start must run before found, because found iterates devices, which is null until start
     * builds it. start lists paired devices that pass isCRMachine, found appends newly discovered
     * ones, and complete ends the dialog's load-more spinner.
     */
    IBluetoothSearch iBluetoothSearch = new IBluetoothSearch() {

        List<BluetoothDevice> devices;
        List<String> items;
        BluetoothDeviceDialog deviceDialog = null;

        @Override
        public void start(List<BluetoothDevice> pairedDevices) {//已配对的设备
            devices = new ArrayList<>();
            deviceDialog = new BluetoothDeviceDialog(mContext, "蓝牙列表");
            items = new ArrayList<>();
            for (BluetoothDevice d : pairedDevices) {
                if (CommonUtil.isCRMachine(d.getName())) {
                    devices.add(d);
                    items.add(d.getName());
                }
            }

            deviceDialog.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mBluetoothHelper.cancleDiscovery();
                    // The index is shifted by one: which 1 selects devices.get(0). Discovery is
                    // cancelled first, then the device is connected by its address.
                    BluetoothDevice bluetoothDevice = devices.get(which - 1);
                    showConnDialog(bluetoothDevice);
                    mBluetoothHelper.connect(bluetoothDevice.getAddress());
                }
            });
            deviceDialog.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onRefresh() {

                }

                @Override
                public void onLoadMore() {
                    // Pulling up for more starts a new discovery whose results arrive through
                    // found.
                    mBluetoothHelper.searchBluetooh();
                }
            });
            deviceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mBluetoothHelper.cancleDiscovery();
                }
            });
            deviceDialog.show();

        }

        @Override
        public void found(BluetoothDevice newDevice) {
            // Devices already listed are matched by address and skipped before
            // notifyDataSetChanged is called.
            for (BluetoothDevice bd : devices) {
                if (newDevice.getAddress().equals(bd.getAddress())) {
                    return;
                }
            }

            if (CommonUtil.isCRMachine(newDevice.getName())) {
                devices.add(newDevice);
                items.add(newDevice.getName());
            }
            deviceDialog.notifyDataSetChanged();
        }

        @Override
        public void complete(List<BluetoothDevice> newDevices) {
            deviceDialog.stopLoadMore();
            Toast.makeText(mContext, "搜索结束！", Toast.LENGTH_LONG).show();
        }
    };


    IBluetoothStatus iBluetoothStatus = new IBluetoothStatus() {
        @Override
        public void connBluetoonthChange(boolean isConn) {
            // The connecting dialog is dismissed on every status change, both connect and
            // disconnect.
            LoadDialog.dismiss(mLoadDialog);

            if (isConn) {
                MyToast.showShort(mContext, "连接蓝牙成功!");
            } else {
                if (mBluetoothHelper.isCloseBluetooth()) {
                    MyToast.showShort(mContext, "已断开蓝牙连接!");
                }
                // On disconnect both card-reading fragments are updated, each checked for null
                // because onDestroy can clear the static read-paper reference.
                if (mFragmentReadPaper != null) {
                    mFragmentReadPaper.readCard(1, false);
                }
                if (mFragmentStandardAnswer != null) {
                    mFragmentStandardAnswer.setDisconnectStatus();
                }
            }
        }


        @Override
        public void connBluetoonthFailure(boolean isConn, Exception e) {
            LoadDialog.dismiss(mLoadDialog);
            MyToast.showShort(mContext, "连接蓝牙失败");
        }

    };

    IReadCard iReadCard = new IReadCard() {
        @Override
        public void readFailure() {


            String msg = "读取答题卡失败!";

            // The timestamped failure entry goes below the help entries. The help line then
            // replaces the existing help entry, or becomes a new one at index 0.
            record(msg, RecordType.read_card_failure);
            record("读取答题卡失败，点击查看帮助!", RecordType.read_failure_help);

            mFragmentReadPaper.showReadCardInfo(null);
            // After a failed read the reader is sent BACKWARD, but only while connected.
            sendCommandForBackward();
        }


        @Override
        public void readSuccess(SheetType sheetType, Map<String, Object> map) {
            // A read counts only when the armed flag matches the visible page: standard answers on
            // page 2, batch student reads on page 3. A single-student read is accepted on any
            // page, and all other reads are dropped.
            if (mReadFlag == STANDARD_FLAG && mViewPager.getCurrentItem() == 2) {
                mFragmentStandardAnswer.readComplete(map);
            } else if (mReadFlag == STUDENT_FLAG && mViewPager.getCurrentItem() == 3) {
                mFragmentReadPaper.readComplete(map);
            } else if (mReadFlag == SINGLE_STUDENT_FLAG) {
                mFragmentReadPaper.readComplete(map);
            }
        }

        @Override
        public void notFoundSheet() {
            if (mReadFlag == STANDARD_FLAG && mViewPager.getCurrentItem() == 2) {
                readCardFailure();
            } else if (mReadFlag == SINGLE_STUDENT_FLAG) {
                readCardFailure();
            } else if (mReadFlag == STUDENT_FLAG && mViewPager.getCurrentItem() == 3) {

                String msg = "读取答题卡失败!";

                record(msg, RecordType.read_card_failure);
                record("读取答题卡失败，点击查看帮助!", RecordType.read_failure_help);
                mFragmentReadPaper.showReadCardInfo(null);
            }
            // BACKWARD is sent in every branch, including when no read was armed.
            sendCommandForBackward();
        }

    };

    /**
     * 读卡失败
     */
    public void readCardFailure() {

        // The help text and dialog are built only while connected; when disconnected, nothing is
        // shown.
        StringBuffer msgSb = new StringBuffer();
        msgSb.append("1.请检查答题卡是否有缺失").append("\n");
        if (mBluetoothHelper.isConn) {
            msgSb.append("2.阅卷机和手机的距离尽量保持在3米内").append("\n");
            msgSb.append("3.如果多次读答题卡失败可以尝试重新连接").append("\n");
            msgSb.append("4.请检查是否支持当前的答题卡").append("\n");
            msgSb.append("5.连接的阅卷机是否正确，如下图!").append("\n");

            Builder builder = new Builder(mContext);
            builder.setTitle("读卡失败");
            builder.setMessage(msgSb.toString());
            builder.setPositiveButton("重新连接", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mBluetoothHelper.setCloseBluetooth(false);
                    mBluetoothHelper.closeConnectBluetooth();
                    // Reconnects to the last connected device by closing the link with no toast
                    // and connecting again to its address.
                    mBluetoothHelper.connect(mBluetoothHelper.mConnDevice.getAddress());
                    dialog.dismiss();

                }
            });
            builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }

    }

    /**
     * Keeps the read-paper log as help entries first, then log entries newest first. For example,
     * [help, A] plus failure B gives helpSize 1 and [help, B, A]. A help-type record replaces the
     * first help entry in place, or if none exists is inserted at index 0 without a time. A
     * success removes the first help entry before inserting.
     */
    public void record(String msg, RecordType recordType) {
        List<ReadCardRecord> recordList = mFragmentReadPaper.mRecordList;

        if (CommonUtil.isHelpType(recordType)) {
            //更新help信息,没找到重新添加
            for (ReadCardRecord r : recordList) {
                if (CommonUtil.isHelpType(r.getRecordType())) {
                    r.setMsg(msg);
                    r.setRecordType(recordType);
                    return;
                }
            }
        } else if (recordType == RecordType.read_card_success) {//读卡成功,删除帮助信息
            for (ReadCardRecord r : recordList) {
                if (CommonUtil.isHelpType(r.getRecordType())) {
                    // The loop breaks right after remove, so the for-each iterator is never
                    // advanced after the list changes, which would throw
                    // ConcurrentModificationException.
                    recordList.remove(r);
                    break;
                }
            }

        }

        ReadCardRecord readCardRecord = new ReadCardRecord();

        // Log entries get an "HH:mm:ss:" prefix, for example "14:05:09:读取答题卡失败!"; help entries
        // stay untimed so they can be replaced in place.
        if (!CommonUtil.isHelpType(recordType)) {
            String time = DateFormatUtil.convertMillisecondsToStr(
                    System.currentTimeMillis(), "HH:mm:ss");
            msg = time + ":" + msg;
        }

        readCardRecord.setMsg(msg);
        readCardRecord.setRecordType(recordType);

        int helpSize = 0;
        for (ReadCardRecord r : recordList) {
            if (CommonUtil.isHelpType(r.getRecordType())) {
                helpSize++;
            }
        }
        // Inserting at helpSize puts the new entry just below the help entries, or at the top when
        // there are none.
        recordList.add(helpSize, readCardRecord);

    }

    public void sendCommandForBackward() {
        // This does nothing when there is no helper or no live connection; the FORWARD method
        // below follows the same rule.
        if (mBluetoothHelper != null && mBluetoothHelper.isConn) {
            mBluetoothHelper.sendCommand(BluetoothCommand.BACKWARD);
        }
    }

    public void sendCommandForForward() {
        if (mBluetoothHelper != null && mBluetoothHelper.isConn) {
            mBluetoothHelper.sendCommand(BluetoothCommand.FORWARD);
        }
    }

    /**
     * 接收startActivityForResult中回传的信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3) {//蓝牙
                mBluetoothHelper.connectBluetooth(this);
            } else if (requestCode == 528 || requestCode == 544) {//实时阅卷
                // After a single upload, the read-paper list shows its refresh spinner and its
                // refresh listener is called directly to reload the records.
                if (data.getBooleanExtra("single_upload", false)) {//单个上传回来的
                    mFragmentReadPaper.mSwipeRefreshLayout.setRefreshing(true);
                    mFragmentReadPaper.mRefreshListener.onRefresh();
                }
            }
        }
    }
}
