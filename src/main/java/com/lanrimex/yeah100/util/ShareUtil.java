/*
 * Opens share flows for an exam. Several variants configure an OnekeyShare panel with different
 * fields and show it. Another sends a plain-text ACTION_SEND Intent through Android, and one
 * deletes screenshot files left over from sharing.
 */
package com.lanrimex.yeah100.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.entity.Examination;

import java.io.File;
import java.io.FileFilter;

public class ShareUtil {

    /**
     * silent is passed straight through, and a null platform leaves setPlatform uncalled.
     */
    public static void showShare2(Context context, Examination examination, boolean silent,
                                  String platform, String imagePath) {
        OnekeyShare oks = new OnekeyShare();
        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle(examination.getName());
        // text是分享文本，所有平台都需要这个字段
        oks.setText("");
        // Text and comment are empty, so only the title and the image at imagePath carry exam
        // content.
        oks.setComment("");
        oks.setSite(context.getString(R.string.app_name));
        oks.setSilent(silent);

        oks.setInstallUrl("www.share-app.example");
        oks.setShareFromQQAuthSupport(false);

        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setImagePath(imagePath);
        if(platform != null)
        {
            oks.setPlatform(platform);
        }

        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        // A detached inflation of the question-details layout serves only as the edit page
        // background and is attached to no screen.
        View editPageBackground = View.inflate(context, R.layout.activity_question_details, null);
        oks.setEditPageBackground(editPageBackground);
        oks.setExecuteUrl("kakaoTalkTest://starActivity");
        oks.show(context);
    }

    public static void systemShare(Context context) {
        // Sends a fixed subject and text. FLAG_ACTIVITY_NEW_TASK lets a Context that is not an
        // Activity start the send activity.
        Intent shareInt = new Intent(Intent.ACTION_SEND);
        shareInt.setType("text/plain");
        shareInt.putExtra(Intent.EXTRA_SUBJECT, "选择分享方式");
        shareInt.putExtra(Intent.EXTRA_TEXT,
                "OK");
        shareInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(shareInt);
    }

    public static void share(Context context, Examination examination, String imagePath) {
        // Minimal share: only the notification title, the image and non-silent mode are set. The
        // notification shows the exam name.
        OnekeyShare oks = new OnekeyShare();

// 分享时Notification的图标和文字
        oks.setNotification(R.drawable.ic_launcher, examination.getName());

        oks.setImagePath(imagePath);//确保SDcard下面存在此张图片

        oks.setSilent(false);

// 启动分享GUI
        oks.show(context);
    }

    public static void share2(Context context, Examination examination, String imagePath) {
        // Every field except imagePath is a fixed literal.
        OnekeyShare oks = new OnekeyShare();

// 分享时Notification的图标和文字
        oks.setNotification(R.drawable.ic_launcher, "ShareSDK notification content");
// address是接收人地址，仅在信息和邮件使用
        oks.setAddress("12345678901");
// title标题，在印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle("ShareSDK share title");
// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl("http://sharesdk.cn");
// text是分享文本，所有平台都需要这个字段
        oks.setText("");

        oks.setImagePath(imagePath);//确保SDcard下面存在此张图片
// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-in支持此字段
        oks.setImageUrl("http://img.appgo.cn/imgs/sharesdk/content/2013/07/25/1374723172663.jpg");
// url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl("http://sharesdk.cn");
// comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("comment");
// site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite("web site name");
// siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl("http://sharesdk.cn");

        // Fixed coordinates are attached to the share.
        oks.setLatitude(23.12262f);
        oks.setLongitude(113.37234f);
        oks.setSilent(false);
        oks.show(context);
    }

    /**
     * 用于删除分享过的临时图片
     */
    public static void deleteScreenshot() {
        // Only entries directly in the screenshot directory whose names start with yeah100 are
        // removed. Subdirectories and other files stay.
        File dir = new File(ScreenshotUtil.getScreenshotPath());
        if (dir != null && dir.isDirectory()) {
            for (File f : dir.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    return pathname.getName().startsWith("yeah100");
                }
            })) {
                // The result of delete is ignored, so a file that cannot be deleted simply
                // remains.
                if (f.exists() && f.isFile()) {
                    f.delete();
                }
            }
        }
    }

}
