/*
 * About screen: shows the version name, opens the guide and version-manager screens, and runs two
 * SettingRequest calls on the shared Volley queue. versionDetectRequest checks for a newer
 * version. Its listener stores any newer release in the shared Yeah100.versionInfo and shows or
 * hides the new-version badge. The isFirstRequest field separates the silent check made when the
 * screen opens from a check the user taps; only the tapped one shows a loading dialog and a result
 * dialog. latestVersionRequest fetches the current release and shows its download URL as a QR
 * code. Confirming the update dialog starts VersionUpdateService.
 */
package com.lanrimex.yeah100.act.about;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.entity.VersionInfo;
import com.lanrimex.yeah100.entity.json.VersionInfoJson;
import com.lanrimex.yeah100.service.VersionUpdateService;
import com.lanrimex.yeah100.util.EnvironmentConfig;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.VersionUtil;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.dialog.PromptDialog;
import com.lanrimex.yeah100.util.dialog.TwoCodeDialog;
import com.lanrimex.yeah100.util.dialog.UpdateInfoDialog;
import com.lanrimex.yeah100.http.SettingRequest;
import com.google.gson.Gson;
import com.zxing.encoding.EncodingHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于页面
 */
public class AboutMainActivity extends BaseActivity implements View.OnClickListener {

    private LoadDialog mLoadDialog;
    private SettingRequest mRequest;

    private ImageView mNewVersionIv;

    /**
     * Set by each versionDetectRequest call and read by listener when the answer arrives, so it
     * reflects the latest call made.
     */
    private boolean isFirstRequest = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusAttr(true, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);
        initData();
        initView();
    }

    private void initData() {
        mRequest = SettingRequest.getInstance();
    }

    private void initView() {
        TextView versionNameTv = (TextView) findViewById(R.id.settting_about_version_number);
        // Builds, for example, "v" plus the version name; any environment other than "prd" (case
        // ignored) also gets a test-build suffix.
        if (EnvironmentConfig.ENVIRONMENT.equalsIgnoreCase("prd")) {
            versionNameTv.setText("v" + VersionUtil.getVersionName(this));
        } else {
            versionNameTv.setText("v" + VersionUtil.getVersionName(this) + "测试版");
        }

        // 功能介绍
        findViewById(R.id.function_introduciton).setOnClickListener(this);
        // 扫码下载最新版本
        findViewById(R.id.about_ets6).setOnClickListener(this);
        // 软件更新
        findViewById(R.id.update).setOnClickListener(this);
        mNewVersionIv = (ImageView) findViewById(R.id.new_version);
        findViewById(R.id.settting_version).setOnClickListener(this);

        ImageButton back = (ImageButton) findViewById(R.id.header_back);
        back.setOnClickListener(this);
        // With no cached version info, a silent check runs when updates are enabled, and the badge
        // stays hidden until listener finds a newer version; cached info shows the badge right
        // away.
        if (Yeah100.versionInfo == null) {
            if (EnvironmentConfig.isUpdate) {
                versionDetectRequest(true);
            }
            mNewVersionIv.setVisibility(View.GONE);
        } else {
            mNewVersionIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取最新的软件版本
     */
    private void latestVersionRequest() {
        // The cancelable loading dialog stops the whole queue on cancel, which also halts any
        // other request queued on mQueue.
        mLoadDialog = LoadDialog.show(mContext, null, "加载中...", false, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // 取消网络请求
                mQueue.stop();
            }
        });

        String appName = "易100";
        JsonObjectRequest request = mRequest.getLatestSoftwareVersionRequest(appName, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    Gson gson = new Gson();
                    // Gson maps the whole response onto VersionInfoJson, so resultCode and
                    // latestVersionInfo come from the same object.
                    VersionInfoJson versionInfoJson = gson.fromJson(jsonObject.toString(), VersionInfoJson.class);
                    if (versionInfoJson == null) {
                        MyToast.showLong(mContext, "没有版本可下载!");
                        return;
                    }

                    String resultCode = versionInfoJson.resultCode;
                    if (ResultCode.result_ok.resultCode.equals(resultCode)) {
                        if (versionInfoJson.latestVersionInfo != null) {
                            // getTwoCode returns null if QR encoding fails, and that null is
                            // passed on to the dialog as is.
                            TwoCodeDialog twoCodeDialog = new TwoCodeDialog(mContext, "使用浏览器扫一扫即可下载", getTwoCode(versionInfoJson.latestVersionInfo.getUrl()));
                            twoCodeDialog.show();
                        } else {
                            MyToast.showLong(mContext, "没有版本可下载!");
                        }
                    } else if (ResultCode.result_000002E.resultCode.equals(resultCode)) {
                        MyToast.showLong(mContext, "没有版本可下载!");
                    } else if (ResultCode.result_system_exception_999999E.resultCode.equals(resultCode)) {
                        MyToast.showLong(mContext, "分享失败！");
                    }
                } catch (Exception e) {
                    LogUtil.e(null, e);
                } finally {
                    // This also runs after the early return for a null parse result, so the
                    // loading dialog is closed on every path.
                    LoadDialog.dismiss(mLoadDialog);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A toast is shown here in addition to whatever SettingRequest.disposeError shows
                // for the same failure.
                MyToast.showLong(mContext, "分享失败！");
                mRequest.disposeError(mContext, mLoadDialog, volleyError, "分享失败！", true, false);
            }
        });

        mQueue.add(request);
        mQueue.start();
    }

    /**
     * Handles the version-check answer. latestVersion 1 counts as already current: the badge is
     * hidden, and only a tapped check says so. Any other value parses "latestVersionInfo" into the
     * shared Yeah100.versionInfo, shows the badge and, for a tapped check, opens the update
     * dialog.
     */
    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {
            try {
                String resultCode = jsonObject.getString("resultCode");
                if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                    // getInt returns a primitive int, so latestVersion holds a boxed value; a
                    // missing key throws JSONException, which is printed, and finally closes the
                    // dialog.
                    Integer latestVersion = jsonObject.getInt("latestVersion");
                    if (latestVersion == null || latestVersion == 1) {
                        mNewVersionIv.setVisibility(View.GONE);
                        if (!isFirstRequest) {
                            PromptDialog.showSimpleDialog(mContext, null, "当前是最新版本");
                        }
                        return;
                    }

                    JSONObject latestVersionInfo = jsonObject.getJSONObject("latestVersionInfo");
                    Gson gson = new Gson();
                    Yeah100.versionInfo = gson.fromJson(latestVersionInfo.toString(), VersionInfo.class);
                    if (null != Yeah100.versionInfo) {
                        mNewVersionIv.setVisibility(View.VISIBLE);
                    }
                    if (!isFirstRequest) {
                        showVersionUpdate();
                    }
                } else if (resultCode.equals(ResultCode.result_000002E.resultCode)) {
                    MyToast.showLong(mContext, R.string.user_info_03102_000002E);
                } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                    MyToast.showLong(mContext, R.string.user_info_031099_999999E);
                } else {
                    MyToast.showLong(mContext, "版本查询失败");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                LoadDialog.dismiss(mLoadDialog);
            }
        }
    };

    /**
     * Passes failures to SettingRequest with the loading dialog so it can be closed there.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            mRequest.disposeError(mContext, mLoadDialog, error, "获取出现异常", true, false);
        }

    };

    /**
     * For a tapped check, the queue is stopped first, dropping requests still pending, such as the
     * silent startup check. The loading dialog is then shown. The flag is stored for listener
     * before the request is queued and the queue restarted.
     */
    private void versionDetectRequest(boolean isFirstRequest) {
        if (!isFirstRequest) {
            mQueue.stop();
            mLoadDialog = LoadDialog.show(mContext, null, "检查版本...", mQueue);
        }
        this.isFirstRequest = isFirstRequest;
        String versionName = VersionUtil.getVersionName(this);
        String appName = "易100";
        JsonObjectRequest request = mRequest.softwareVersionRequest(appName, versionName, listener, errorListener);
        mQueue.add(request);
        mQueue.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                IntentUtil.finishActivity(this, AnimEnum.TRANSLATE_HORIZONTAL);
                break;
            case R.id.settting_version:
                IntentUtil.startActivity(this, VersionManagerActivity.class, false, AnimEnum.TRANSLATE_HORIZONTAL);
                break;
            case R.id.function_introduciton:
                IntentUtil.startActivity(this, UserGuideActivity.class, false, AnimEnum.TRANSLATE_HORIZONTAL);
                break;
            case R.id.update:
                // Tapping update only sends a request when EnvironmentConfig.isUpdate is set;
                // otherwise the user just gets a toast.
                if (EnvironmentConfig.isUpdate) {
                    versionDetectRequest(false);
                } else {
                    MyToast.showLong(mContext, "您安装的是测试版本，请切换回测试版本后进行更新！");
                }
                break;
            case R.id.about_ets6:
                latestVersionRequest();
                break;
        }
    }

    /**
     * Encodes qrCodeContent into a square QR bitmap sized by the user_large_qr dimension,
     * truncated to whole pixels. It returns null if encoding throws.
     */
    private Bitmap getTwoCode(String qrCodeContent) {
        Bitmap qrCodeBitmap = null;
        try {
            qrCodeBitmap = EncodingHandler.createQRCode(null, qrCodeContent, (int) mContext.getResources().getDimension(R.dimen.user_large_qr));
        } catch (Exception e) {
            LogUtil.e("", e);
        }
        return qrCodeBitmap;

    }

    /**
     * Opened only after a tapped check finds a newer version. The dialog title is built as
     * name(latestVersion), and the changes text is the body. Confirm starts VersionUpdateService
     * with a plain Intent; cancel only closes the dialog.
     */
    private void showVersionUpdate() {
        if (Yeah100.versionInfo == null) {
            PromptDialog.showSimpleDialog(mContext, null, "当前是最新版本");
            return;
        }

        UpdateInfoDialog promptDialog = new UpdateInfoDialog(this, Yeah100.versionInfo.getName() + "(" + Yeah100.versionInfo.getLatestVersion() + ")", Yeah100.versionInfo.getChanges());
        promptDialog.setOnConfirmButton("更新", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent service = new Intent(mContext, VersionUpdateService.class);
                startService(service);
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
