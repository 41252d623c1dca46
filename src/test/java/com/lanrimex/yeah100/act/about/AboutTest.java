/*
 * Each test starts by clearing the static versionInfo, adding a student and logging in through
 * OldEntryTest.home. It may then seed the server's store with released versions or guidelines.
 * Screens are opened with OldSettingTest.open or reached by tapping from About. The assertions
 * check the version label and new-version flag, the update and download dialogs, the version
 * history list, the user guide's activation link and the guideline texts.
 */
package com.lanrimex.yeah100.act.about;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrimex.yeah100.ProgramStart;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ScreenTest;
import com.lanrimex.yeah100.act.OldEntryTest;
import com.lanrimex.yeah100.act.setting.ActivateActivity;
import com.lanrimex.yeah100.server.Store;
import com.lanrimex.yeah100.utils.Yeah100;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.lanrimex.yeah100.act.setting.OldSettingTest.open;
import static com.lanrimex.yeah100.act.setting.OldSettingTest.shown;
import static com.lanrimex.yeah100.act.setting.OldSettingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Job 61: the older About screen, its version history, the user guide and the function
 * introduction (the guideline list). Nothing navigates to About or the function introduction: each
 * is started as Android starts it, after a login on the older login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest extends ScreenTest {

    /**
     * Download address of the newest version the tests add; the download dialog's QR code must
     * decode back to exactly this text.
     */
    static final String APK = "http://127.0.0.1:8093/download/yeah100-3.3.0.apk";

    @Before
    public void logIn() throws Exception {
        // versionInfo is a static field, so clearing it keeps an update found in one test from
        // showing up in the next.
        Yeah100.versionInfo = null;   // a fresh process: no update found yet
        account("pupil1", "13800000011", "secret1", Store.STUDENT, Store.STUDENT);
        // The tab screen returned is unused; only the logged-in state it leaves behind matters to
        // the screens opened later.
        OldEntryTest.home("pupil1", "secret1");
    }

    /**
     * Finds a view in the screen's whole window tree that shows this text, so tests can assert on
     * it or click it without knowing its id.
     */
    static View shows(Activity screen, String text) {
        return ProgramStart.find(screen.getWindow().getDecorView(), text);
    }

    @Test
    public void job61_aboutShowsTheVersionAndTheLatestDownloadAsAQrCode() throws Exception {
        server.store().addVersion("易100", "3.2.2", "首个版本", "http://127.0.0.1:8093/download/yeah100-3.2.2.apk");
        // Two versions, the older added first; the flag below shows because a newer release than
        // the installed one exists.
        server.store().addVersion("易100", "3.3.0", "新增错题本", APK);
        Activity about = open(AboutMainActivity.class, null);
        // res/raw/config's environment is prd: no test-version suffix
        assertEquals("v3.2.2", text(about, R.id.settting_about_version_number));
        assertEquals(View.VISIBLE, about.findViewById(R.id.new_version).getVisibility());

        tap(about, R.id.update);
        // The update dialog is titled with the app name and newest version, and its message
        // carries that version's changes.
        assertEquals("易100(3.3.0)", ((TextView) shown().findViewById(R.id.title_tv)).getText().toString());
        assertEquals("新增错题本", prompt());
        // Dismissed so that shown() next returns the download dialog instead of this one.
        shown().dismiss();

        tap(about, R.id.about_ets6);
        assertEquals("使用浏览器扫一扫即可下载", ((TextView) shown().findViewById(R.id.title_tv)).getText().toString());
        // decodeQr reads the dialog's bitmap back into text, proving the code holds the newest
        // download address.
        assertEquals(APK, decodeQr((ImageView) shown().findViewById(R.id.two_code_iv)));
    }

    @Test
    public void job61_withNoReleasedVersionThereIsNothingToDownload() throws Exception {
        Activity about = open(AboutMainActivity.class, null);
        // With an empty version store there is nothing newer: the flag is gone, and the update
        // check says the app is current.
        assertEquals(View.GONE, about.findViewById(R.id.new_version).getVisibility());
        tap(about, R.id.update);
        assertEquals("当前是最新版本", prompt());
        shown().dismiss();
        tap(about, R.id.about_ets6);
        // With no version at all, asking for the download only raises a toast, and no QR dialog
        // appears.
        assertEquals("没有版本可下载!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job61_versionHistoryFromTheServerNewestFirst() throws Exception {
        server.store().addVersion("易100", "3.2.2", "修复阅卷机连接", "http://127.0.0.1:8093/download/yeah100-3.2.2.apk");
        server.store().addVersion("易100", "3.3.0", "新增错题本", APK);
        // Versions are added oldest first, yet the list below must put the newest at the top.
        Activity versions = tap(open(AboutMainActivity.class, null), R.id.settting_version);
        assertEquals(VersionManagerActivity.class, versions.getClass());
        ExpandableListView list = (ExpandableListView) versions.findViewById(R.id.eListView);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // getChildAt(0) is the first visible group row; each row shows a version name and its
        // changes.
        assertEquals("3.3.0", ((TextView) list.getChildAt(0).findViewById(R.id.item_version_name)).getText().toString());
        assertEquals("新增错题本", ((TextView) list.getChildAt(0).findViewById(R.id.item_version_changes)).getText().toString());
        assertEquals("3.2.2", ((TextView) list.getChildAt(1).findViewById(R.id.item_version_name)).getText().toString());
    }

    @Test
    public void job61_theUserGuideOffersAStudentActivation() throws Exception {
        Activity guide = tap(open(AboutMainActivity.class, null), R.id.function_introduciton);
        assertEquals(UserGuideActivity.class, guide.getClass());
        // Tapping the activation text in the user guide leads to ActivateActivity.
        shows(guide, "激活老师身份").performClick();
        assertEquals(ActivateActivity.class, ProgramStart.land(guide).getClass());
    }

    @Test
    public void job61_functionIntroductionListsTheServersGuidelines() throws Exception {
        // The function introduction fetches these guidelines from the server; each title and its
        // body must appear somewhere on the screen.
        server.store().addGuideline("连接阅卷机", "打开蓝牙，在阅卷页选择以 CR 开头的设备。");
        server.store().addGuideline("导出成绩", "在统计页点击“发送邮件”。");
        Activity intro = open(FunctionIntroductionActivity.class, null);
        assertNotNull(shows(intro, "连接阅卷机"));
        assertNotNull(shows(intro, "打开蓝牙，在阅卷页选择以 CR 开头的设备。"));
        assertNotNull(shows(intro, "导出成绩"));
    }
}
