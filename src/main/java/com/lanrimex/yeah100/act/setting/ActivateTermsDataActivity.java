/*
 * Collects the owner's details for a serial number (name, phone, grade, subject, province, city,
 * address and school) and passes them to ActivateTermsAttachActivity. The serial number arrives as
 * the "series" extra, and provinces with their cities are parsed from the province.xml asset when
 * the page is created. Grade, subject, province and city are picked from list dialogs, and some
 * picks chain: choosing a province opens the city list, and choosing a grade opens the subject
 * list. On submit the fields are checked in a fixed order. If all pass, they are packed into a
 * SerializableMap under the "map" extra.
 */
package com.lanrimex.yeah100.act.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.entity.City;
import com.lanrimex.yeah100.entity.Province;
import com.lanrimex.yeah100.entity.SerializableMap;
import com.lanrimex.yeah100.utils.CommonUtil;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.util.TermsStack;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.util.dialog.ItemsDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：激活注册
 *
 */
public class ActivateTermsDataActivity extends BaseActivity implements View.OnClickListener {
    private String mSeriesNo;// 序列号
    private String mUserName;// 姓名
    private String mPhoneNo;// 电话号码
    private String mGradeStr;// 年级
    private String mProject;// 科目
    private String mProvice;// 所在省份
    private String mCity;// 所在城市
    private String mDetailAddress;// 详细地址
    private String mSchool;// 学校
    /** 姓名 */
    private EditText mUserNameEt;
    /** 电话号码 */
    private EditText mPhoneEt;
    /** 年级 */
    private EditText mGradeEt;
    /** 科目 */
    private EditText mProjectEt;
    /** 所在省份 */
    private EditText mProvinceEt;
    /** 所在城市 */
    private EditText mCityEt;
    /** 详细地址 */
    private EditText mDetailAddressEt;
    /** 学校 */
    private EditText mSchoolEt;
    //堆栈，用于管理此页跳转的流程
    public static TermsStack termsStack;
    /**
     * Filled in initData from the province.xml asset; it stays null when opening the asset throws
     * IOException.
     */
    private List<Province> provinces = null;
    /**
     * Position in provinces of the last province picked, set in the dialog callback and used by
     * selectCity; it starts at 0.
     */
    int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_terms_data);
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mQueue != null) {
            mQueue.stop();
        }
        // Undoes the addStack call made in initData, so the shared stack drops this page when it
        // is destroyed.
        termsStack.delActivity(this);
    }

    private void initData() {
        // Kept in a public static field so other pages of this flow can reach the same stack.
        termsStack = TermsStack.getInstance();
        termsStack.addStack(this);
        Intent intent = getIntent();
        mSeriesNo = intent.getStringExtra("series");
        provinces =  getProvinces();
    }

    private List<Province> getProvinces(){
        List<Province> provinces = null;
        InputStream xml = null;
        try {
            xml = getAssets().open("province.xml");
            provinces = CommonUtil.getProvinces(xml);
        } catch (IOException e) {
            // An IOException is only printed, so the method returns null.
            e.printStackTrace();
        }
        return provinces;
    }

    private void initView() {
        mUserNameEt = (EditText) findViewById(R.id.name);
        mPhoneEt = (EditText) findViewById(R.id.phone);
        mGradeEt = (EditText) findViewById(R.id.grade);
        mGradeEt.setOnClickListener(this);
        mProjectEt = (EditText) findViewById(R.id.project);
        mProjectEt.setOnClickListener(this);
        mProvinceEt = (EditText) findViewById(R.id.province);
        mProvinceEt.setOnClickListener(this);
        mCityEt = (EditText) findViewById(R.id.city);
        mCityEt.setOnClickListener(this);
        mDetailAddressEt = (EditText) findViewById(R.id.detail);
        mSchoolEt = (EditText) findViewById(R.id.school);

        findViewById(R.id.header_back).setOnClickListener(this);
        findViewById(R.id.send_request).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                IntentUtil.finishActivity(this, AnimEnum.TRANSLATE_HORIZONTAL);
                break;
            case R.id.send_request:
                // Copies every field into the m* strings first, so the checks below see the
                // current trimmed text.
                getViewData();
                // Only the first failing check shows a toast. For example, an empty name together
                // with a bad phone number reports just the name.
                if (StringUtil.stringIsNull(mUserName)) {
                    MyToast.showLong(mContext, "请填写您的姓名");
                } else if (StringUtil.stringIsNull(mPhoneNo)) {
                    MyToast.showLong(mContext, "请填写您的电话号码");
                } else if (!StringUtil.isPhoneNo(mPhoneNo)) {
                    MyToast.showLong(mContext, "请填写正确的电话号码");
                } else if (StringUtil.stringIsNull(mGradeStr)) {
                    MyToast.showLong(mContext, "请填写您的班级");
                } else if (StringUtil.stringIsNull(mProject)) {
                    MyToast.showLong(mContext, "请填写您的任课科目");
                } else if (mProvice.equals("省份")){
                    MyToast.showLong(mContext, "请选择所在省份");
                } else if (mCity.equals("城市")){
                    MyToast.showLong(mContext, "请选择所在城市");
                } else if (StringUtil.stringIsNull(mDetailAddress)) {
                    MyToast.showLong(mContext, "请填写您的详细地址");
                } else if (StringUtil.stringIsNull(mSchool)) {
                    MyToast.showLong(mContext, "请填写您所在的学校");
                } else {
                   Intent intent = new Intent(ActivateTermsDataActivity.this,ActivateTermsAttachActivity.class);
                    // Province, city and detail are joined with no separator; for example "A" +
                    // "B" + "Road 1" gives "ABRoad 1".
                    String address = mProvice+mCity+mDetailAddress;
                    SerializableMap tmpmap=new SerializableMap();
                    // The keys seriesNo, address, name, phone, grade, subject and school are what
                    // the next page receives inside the "map" extra.
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("seriesNo",mSeriesNo);
                    map.put("address",address);
                    map.put("name",mUserName);
                    map.put("phone",mPhoneNo);
                    map.put("grade",mGradeStr);
                    map.put("subject",mProject);
                    map.put("school",mSchool);
                    Bundle bundle = new Bundle();
                    tmpmap.setMap(map);
                    bundle.putSerializable("map",tmpmap);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    IntentUtil.startActivityTransition(ActivateTermsDataActivity.this,AnimEnum.TRANSLATE_HORIZONTAL);
                }
                break;
            case R.id.grade :
                selectGrade();
                break;
            case R.id.project:
                selectProject();
                break;
            case R.id.province:
                selectProvince();
                break;
            case R.id.city:
                // The city list needs a province first. The field text is checked rather than
                // index, because index is already 0 before any pick is made.
                if(mProvinceEt.getText().toString().trim().equals("省份")) {
                    MyToast.showLong(mContext, "请先选择省份");
                }else {
                    selectCity(index);
                }
                break;
            default:
                break;
        }
    }

    private void getViewData() {
        mUserName = mUserNameEt.getText().toString().trim();
        mPhoneNo = mPhoneEt.getText().toString().trim();
        mGradeStr = mGradeEt.getText().toString().trim();
        mProject = mProjectEt.getText().toString().trim();
        mProvice = mProvinceEt.getText().toString().trim();
        mCity = mCityEt.getText().toString().trim();
        mDetailAddress = mDetailAddressEt.getText().toString().trim();
        mSchool = mSchoolEt.getText().toString().trim();
    }

    private void selectProvince(){
        List<String> items = new ArrayList<>();
        for(int  i= 0;i<provinces.size();i++){
            items.add(provinces.get(i).getName());
        }
        showItemsDialog(items,"省份",mProvinceEt,EditTypeFlag.province);
    }

    private void selectCity(int index){
        List<String> items = new ArrayList<>();
        // Looks up the province at the given position; the callers pass index, which holds the
        // last province chosen in the dialog.
        Province province  = provinces.get(index);
        List<City> cites = province.getCites();
        for(int i = 0;i<cites.size();i++){
            items.add(cites.get(i).getName());
        }
        showItemsDialog(items,"城市",mCityEt,EditTypeFlag.city);
    }

    private void selectGrade(){
        List<String> items = new ArrayList<>();
        items.add("小学");
        items.add("初中");
        items.add("高中");
        showItemsDialog(items,"年级",mGradeEt,EditTypeFlag.grade);
    }

    private void selectProject(){
        List<String> items = new ArrayList<>();
        items.add("语文");
        items.add("数学");
        items.add("英语");
        items.add("物理");
        items.add("化学");
        items.add("生物");
        items.add("政治");
        items.add("历史");
        items.add("地理");
        items.add("其他");
        showItemsDialog(items,"科目",mProjectEt,EditTypeFlag.project);
    }

    /**
     * One dialog builder serves all four pickers. The tapped text is read back from the dialog's
     * list adapter at position which, and flag decides which field receives it.
     */
    private void showItemsDialog(List<String> items ,String title, final EditText et, final EditTypeFlag flag){
        ItemsDialog itemsDialog = new ItemsDialog(mContext,title,false,false);
        itemsDialog.setItems(items,new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                   ItemsDialog tempDialog = (ItemsDialog) dialog;
                    String item = (String) tempDialog.getListView().getAdapter().getItem(which);
                    if(flag == EditTypeFlag.province){
                        mProvinceEt.setText(item);
                        // Storing which keeps the province position, so later taps on the city
                        // field list that province's cities; the city list also opens right away.
                        index = which;
                        selectCity(index);
                    }else if(flag == EditTypeFlag.city) {
                        mCityEt.setText(item);
                    }else if(flag == EditTypeFlag.grade){
                       mGradeEt.setText(item);
                       // Picking a grade opens the subject picker straight away; a subject pick
                       // ends the chain.
                       selectProject();
                    }else if(flag == EditTypeFlag.project){
                      mProjectEt.setText(item);
                    }
            }
        });
        itemsDialog.show();
    }

    enum EditTypeFlag {
        /**
         * No branch in showItemsDialog handles none, so a dialog opened with it would change no
         * field.
         */
        none,
        province,
        city,
        grade,
        project;
    }
}
