/*
 * Robolectric tests of FragmentTabActivity, run against the in-process replacement server. Each
 * test first creates its accounts in the server's store and logs in through OldEntryTest.home. It
 * then taps views and checks three things: the latest toast or the visibility of views, the intent
 * the app last started (read from ProgramStart.handedOn), and the state the store holds
 * afterwards. Because handedOn and the latest toast keep only the most recent value, each is read
 * right after the action that set it and before the next action.
 */
package com.lanrimex.yeah100.act.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanrimex.yeah100.ProgramStart;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ScreenTest;
import com.lanrimex.yeah100.act.LoginActivity;
import com.lanrimex.yeah100.act.OldEntryTest;
import com.lanrimex.yeah100.act.markingsystem.MarkingSetupTest;
import com.lanrimex.yeah100.act.welcome.FindPasswordActivity;
import com.lanrimex.yeah100.server.ReplacementServer;
import com.lanrimex.yeah100.server.Store;
import com.lanrimex.yeah100.utils.Yeah100;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older tab screen: its tabs, avatar (58), version check (62), log out (63) and task entry (68). */
@RunWith(RobolectricTestRunner.class)
public class FragmentTabActivityTest extends ScreenTest {

    /**
     * Popup and dialog views are not inside the activity's own view tree, so the root to search is
     * passed in separately; after the click, land returns the screen the test carries on with.
     */
    private static Activity click(Activity screen, View root, String text) throws InterruptedException {
        ProgramStart.find(root, text).performClick();
        return ProgramStart.land(screen);
    }

    @Test
    public void theNewerExamAndSettingTabsOpenInTheOlderHost() throws Exception {
        // The account has to exist in the store before logging in, and its id is needed below to
        // link the class rosters to it.
        Store.Account student = account("student1", "13800000002", "secret2", Store.STUDENT, Store.STUDENT);
        FragmentTabActivity tabs = OldEntryTest.home("student1", "secret2");
        tap(tabs, R.id.main_menu_exam);
        assertTrue(tabs.mFragmentExam.isVisible());
        // in no class yet: the empty text
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.exam_empty_tv).getVisibility());
        // a teacher's exams of two classes he joined with his account, and of a class he didn't
        Store store = server.store();
        // The teacher gets three classes, each with one student 小明 numbered 01. Only for i = 0 and
        // 1 is that student's userId set to this account, so his exam list should show 一班月考 and
        // 二班月考 but not 三班月考. The expression (3 - i) gives months 3, 2 and 1, so 一班's exam has the
        // latest date.
        Store.Account teacher = account("teacher1", "13800000001", "secret1", Store.TEACHER, Store.TEACHER);
        String[] classes = {"一班", "二班", "三班"};
        for (int i = 0; i < 3; i++) {
            Store.Clazz k = store.newClass(teacher, classes[i]);
            Store.Student s = store.newStudent(k, "小明", "01");
            if (i < 2) s.userId = student.id;
            MarkingSetupTest.storedExam(store, teacher, k, classes[i] + "月考", "2026-0" + (3 - i) + "-01");
        }
        // The listener is called directly instead of performing a pull gesture; land then lets the
        // reload finish before the list is read.
        tabs.mFragmentExam.mRefreshListener.onRefresh();
        ProgramStart.land(tabs);
        assertEquals(View.GONE, tabs.findViewById(R.id.exam_empty_tv).getVisibility());
        String shown = HomeExamTest.names(tabs);
        assertTrue(shown, shown.contains("一班月考") && shown.contains("二班月考") && !shown.contains("三班月考"));
        // a card tap opens its panel; a long press takes the exam off his list only
        RecyclerView list = HomeExamTest.list(tabs);
        // The tap makes the first card's option panel visible; the long press on the same card
        // then opens a confirmation dialog, which answer closes with YES.
        list.getChildAt(0).findViewById(R.id.exam_item_cv).performClick();
        ProgramStart.land(tabs);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.exam_option_ll).getVisibility());
        list.getChildAt(0).findViewById(R.id.exam_item_cv).performLongClick();
        answer(tabs, YES);
        assertEquals("删除考试成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getItemCount());
        // Refreshing again and still counting one item shows that the deletion was kept on the
        // server, not only in the adapter.
        tabs.mFragmentExam.mRefreshListener.onRefresh();
        ProgramStart.land(tabs);
        assertEquals(1, list.getAdapter().getItemCount());
        tap(tabs, R.id.main_menu_exam);   // again: back to the top of the list
        back(tabs);                        // no side menu open: the first press asks for a second
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        tap(tabs, R.id.main_menu_error);
        assertEquals("该功能暂未开放，敬请期待！", ShadowToast.getTextOfLatestToast());
        tap(tabs, R.id.main_menu_setting);
        assertTrue(tabs.mFragmentSetting.isVisible());
        assertFalse(tabs.mFragmentExam.isVisible());
    }

    @Test
    public void job39_forgottenPasswordOpensTheResetScreen() throws Exception {
        // This login screen is com.lanrimex.yeah100.act.LoginActivity, the one imported here,
        // whereas the log-out test expects the welcome package's LoginActivity.
        Activity login = ProgramStart.land(Robolectric.buildActivity(LoginActivity.class).setup().get());
        assertEquals(FindPasswordActivity.class, tap(login, R.id.find_password).getClass());
    }

    @Test
    public void job58_uploadsTheCroppedAlbumPhotoAsAvatar() throws Exception {
        account("student1", "13800000002", "secret2", Store.STUDENT, Store.STUDENT);
        FragmentTabActivity tabs = OldEntryTest.home("student1", "secret2");
        tap(tabs, R.id.user_image);
        // Tapping the avatar opens a PopupWindow; its content is fetched from the shadow
        // application, and both 相册 and 上传 are clicked in it later.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(tabs, popup, "相册");
        Intent pick = ProgramStart.handedOn;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The photo the gallery hands back is a 40 by 40 solid blue JPEG written to external
        // storage.
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        Bitmap blue = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            blue.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers the picker's result to the screen as though the gallery had returned the file's
        // Uri; the app is expected to start the crop intent next.
        shadowOf(tabs).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ProgramStart.land(tabs);
        // the system's crop app writes its square where it was told to
        Intent crop = ProgramStart.handedOn;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request names its output file in EXTRA_OUTPUT. Copying the photo there is what
        // the crop app would have written, so the empty result intent that follows is enough.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(photo.toPath(), new File(out.getPath()).toPath());
        shadowOf(tabs).receiveResult(crop, Activity.RESULT_OK, new Intent());
        ProgramStart.land(tabs);
        click(tabs, popup, "上传");
        assertEquals("上传头像成功！", ShadowToast.getTextOfLatestToast());
        // The photoId recorded in the login info after the upload must point to an image held by
        // the store.
        assertNotNull(server.store().image(Yeah100.loginInfo.userInfo.photoId));
    }

    @Test
    public void job62_offersANewerVersionThreeSecondsAfterOpening() throws Exception {
        account("student1", "13800000002", "secret2", Store.STUDENT, Store.STUDENT);
        // The apk bytes are stored under a file name, and the version record's download URL points
        // at that same name on the local server. This lets the later byte comparison prove the app
        // downloaded this exact file.
        byte[] apk = "a released apk".getBytes("UTF-8");
        server.store().putFile("yeah100_v3.3.0.apk", apk);
        server.store().addVersion("易100", "3.3.0", "修复若干问题", "http://127.0.0.1:"
                + ReplacementServer.DEFAULT_PORT + "/yeah100-svc-web/remote/software/download/yeah100_v3.3.0.apk");
        FragmentTabActivity tabs = OldEntryTest.home("student1", "secret2");
        // The update dialog is expected to appear on its own after login, with no tap in between;
        // its text must include the version notes.
        View shown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(ProgramStart.find(shown, "修复若干问题"));
        click(tabs, shown, "更新");
        Intent install = ProgramStart.handedOn;
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent's data is a local file whose bytes must match the served apk
        // exactly.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void job63_logOutFromTheSettingsTabReturnsToLogin() throws Exception {
        Store.Account student = account("student1", "13800000002", "secret2", Store.STUDENT, Store.STUDENT);
        FragmentTabActivity tabs = OldEntryTest.home("student1", "secret2");
        tap(tabs, R.id.main_menu_setting);
        tap(tabs, R.id.setting_logout_tv);
        // Answering YES to the log-out confirmation returns the screen that comes next.
        Activity login = answer(tabs, YES);
        assertEquals(com.lanrimex.yeah100.act.welcome.LoginActivity.class, login.getClass());
        assertTrue(tabs.isFinishing());
        // Logging out removes the saved password from preferences.
        assertFalse(prefs().contains("j_password"));
    }

    @Test
    public void job68_theTeachersTaskEntryIsNotOpenYet() throws Exception {
        account("teacher1", "13800000001", "secret1", Store.TEACHER, Store.TEACHER);
        FragmentTabActivity tabs = OldEntryTest.home("teacher1", "secret1");
        tap(tabs, R.id.part_home_task);
        assertEquals("该功能暂未开放，敬请期待！", ShadowToast.getTextOfLatestToast());
    }
}
