/*
 * Shows a class's name, sharing number, cover image and a generated QR code, all taken from the
 * ClassManage extra. onCreate reads the extra first. If the extra is missing, the screen finishes
 * with a toast and view setup is skipped. Otherwise initView fills the texts, starts an
 * asynchronous image load, and then encodes a small JSON payload into the QR bitmap.
 */
package com.lanrimex.yeah100.act.classmanage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.entity.clazz.ClassManage;
import com.lanrimex.yeah100.utils.BitmapCache;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.util.constant.QRCodeType;
import com.zxing.encoding.EncodingHandler;

import org.json.JSONObject;

/**
 * 班级二维码详情
 */
public class ClassQrcodeActivity extends BaseActivity implements View.OnClickListener {

    private ClassManage clazz;
    private TextView mClassNameTv;
    private TextView mClassShareNoTv;
    private ImageView mClassIv;
    private ImageView mQrCodeIv;
    private ImageLoader mLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_qr_code);
        initData();
        // When clazz is null, initData has already called finishActivity. Returning here keeps
        // initView from calling methods on the null object.
        if (clazz == null) {
            return;
        }
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        clazz = (ClassManage) intent.getSerializableExtra("ClassManageActivity.clazz");
        if (clazz == null) {
            IntentUtil.finishActivity(this, AnimEnum.TRANSLATE_HORIZONTAL);
            MyToast.showLong(mContext, "数据发生异常");
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mClassNameTv = (TextView) findViewById(R.id.class_name);
        mClassShareNoTv = (TextView) findViewById(R.id.class_share_no);
        findViewById(R.id.header_back).setOnClickListener(this);
        mClassIv = (ImageView) findViewById(R.id.class_image);
        mQrCodeIv = (ImageView) findViewById(R.id.class_qr_code);
        mClassNameTv.setText(clazz.getName());
        mClassShareNoTv.setText("共享号：" + clazz.getSharingNo());
        // Each activity builds its own ImageLoader with a fresh BitmapCache over the inherited
        // queue. The class_image drawable is used both as the placeholder during loading and as
        // the image on error.
        mLoader = new ImageLoader(this.mQueue, new BitmapCache());
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(mClassIv, R.drawable.class_image, R.drawable.class_image);
        // The image path from the entity is used directly as the load address.
        mLoader.get(clazz.getImagePath(), listener);
        setTwoCode();
    }

    /**
     * 设置二维码
     */
    private void setTwoCode() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The payload has the form {"qrcode_type": <QR_CLASS type>, "info": {"shareNo":
            // <sharing number>}}, and qrcode_type marks the kind of code.
            jsonObject.put("qrcode_type", QRCodeType.QR_CLASS.type);
            JSONObject infoJson = new JSONObject();
            infoJson.put("shareNo", clazz.getSharingNo());
            jsonObject.put("info", infoJson);
            String qrCodeContent = jsonObject.toString();
            Bitmap logoBitmap = null;
            // getDimension returns the class_large_qr resource in pixels as a float, which is
            // truncated to int to give the QR side length.
            int qrCodeWidth = (int) mContext.getResources().getDimension(R.dimen.class_large_qr);
            Bitmap qrCodeBitmap = EncodingHandler.createQRCode(logoBitmap, qrCodeContent, qrCodeWidth);
            mQrCodeIv.setImageBitmap(qrCodeBitmap);
        } catch (Exception e) {
            // Any exception from building the JSON or encoding the image is only logged, so
            // setImageBitmap is skipped.
            LogUtil.e("JSON异常", e);
        }
    }

    /**
     * 控件点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.header_back:
            IntentUtil.finishActivity(this, AnimEnum.TRANSLATE_HORIZONTAL);
            break;
        default:
            break;
        }
    }

}
