// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare), not served by Maven: instead of
// ShareSDK's own panel, show() hands the title, text and links to the system share chooser
// (Intent.ACTION_SEND). Settings that only ShareSDK's panel and platforms use are accepted and ignored.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

public class OnekeyShare {
    private String title;
    private String titleUrl;
    private String text;
    private String url;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Sends "text" with the url (else the title's url) on a new line, the title as subject. */
    public void show(Context context) {
        StringBuilder body = new StringBuilder(text == null ? "" : text);
        String link = !TextUtils.isEmpty(url) ? url : titleUrl;
        if (!TextUtils.isEmpty(link)) {
            body.append(body.length() > 0 ? "\n" : "").append(link);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TITLE, title);
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    // ShareSDK panel and platform settings, not used by the system chooser:

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    /** A local image file is not attached (sharing a file: URI to other apps is refused on Android 7+). */
    public void setImagePath(String imagePath) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setAddress(String address) {
    }

    public void setLatitude(float latitude) {
    }

    public void setLongitude(float longitude) {
    }

    public void setNotification(int icon, String title) {
    }

    public void setSilent(boolean silent) {
    }

    public void setInstallUrl(String installUrl) {
    }

    public void setExecuteUrl(String executeUrl) {
    }

    public void setShareFromQQAuthSupport(boolean support) {
    }

    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setPlatform(String platform) {
    }

    public void setDialogMode() {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setEditPageBackground(View view) {
    }
}
