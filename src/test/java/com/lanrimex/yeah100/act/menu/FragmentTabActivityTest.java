package com.lanrimex.yeah100.act.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.lanrimex.yeah100.ProgramStart;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ScreenTest;
import com.lanrimex.yeah100.act.LoginActivity;
import com.lanrimex.yeah100.act.OldEntryTest;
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

    private static Activity click(Activity screen, View root, String text) throws InterruptedException {
        ProgramStart.find(root, text).performClick();
        return ProgramStart.land(screen);
    }

    @Test
    public void theNewerExamAndSettingTabsOpenInTheOlderHost() throws Exception {
        account("student1", "13800000002", "secret2", Store.STUDENT, Store.STUDENT);
        FragmentTabActivity tabs = OldEntryTest.home("student1", "secret2");
        tap(tabs, R.id.main_menu_exam);
        assertTrue(tabs.mFragmentExam.isVisible());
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
        Activity login = ProgramStart.land(Robolectric.buildActivity(LoginActivity.class).setup().get());
        assertEquals(FindPasswordActivity.class, tap(login, R.id.find_password).getClass());
    }

    @Test
    public void job58_uploadsTheCroppedAlbumPhotoAsAvatar() throws Exception {
        account("student1", "13800000002", "secret2", Store.STUDENT, Store.STUDENT);
        FragmentTabActivity tabs = OldEntryTest.home("student1", "secret2");
        tap(tabs, R.id.user_image);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(tabs, popup, "相册");
        Intent pick = ProgramStart.handedOn;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        Bitmap blue = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            blue.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(tabs).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ProgramStart.land(tabs);
        // the system's crop app writes its square where it was told to
        Intent crop = ProgramStart.handedOn;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(photo.toPath(), new File(out.getPath()).toPath());
        shadowOf(tabs).receiveResult(crop, Activity.RESULT_OK, new Intent());
        ProgramStart.land(tabs);
        click(tabs, popup, "上传");
        assertEquals("上传头像成功！", ShadowToast.getTextOfLatestToast());
        assertNotNull(server.store().image(Yeah100.loginInfo.userInfo.photoId));
    }

    @Test
    public void job62_offersANewerVersionThreeSecondsAfterOpening() throws Exception {
        account("student1", "13800000002", "secret2", Store.STUDENT, Store.STUDENT);
        byte[] apk = "a released apk".getBytes("UTF-8");
        server.store().putFile("yeah100_v3.3.0.apk", apk);
        server.store().addVersion("易100", "3.3.0", "修复若干问题", "http://127.0.0.1:"
                + ReplacementServer.DEFAULT_PORT + "/yeah100-svc-web/remote/software/download/yeah100_v3.3.0.apk");
        FragmentTabActivity tabs = OldEntryTest.home("student1", "secret2");
        View shown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(ProgramStart.find(shown, "修复若干问题"));
        click(tabs, shown, "更新");
        Intent install = ProgramStart.handedOn;
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void job63_logOutFromTheSettingsTabReturnsToLogin() throws Exception {
        Store.Account student = account("student1", "13800000002", "secret2", Store.STUDENT, Store.STUDENT);
        FragmentTabActivity tabs = OldEntryTest.home("student1", "secret2");
        tap(tabs, R.id.main_menu_setting);
        tap(tabs, R.id.setting_logout_tv);
        Activity login = answer(tabs, YES);
        assertEquals(com.lanrimex.yeah100.act.welcome.LoginActivity.class, login.getClass());
        assertTrue(tabs.isFinishing());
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
