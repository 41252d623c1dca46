/*
 * Walks the forgotten-password screen from the login screen: the phone gets a code, the code and a
 * new password are sent, and afterwards only the new password logs in.
 */
package com.lanrimex.yeah100.act.welcome;

import android.app.Activity;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ScreenTest;
import com.lanrimex.yeah100.act.menu.HomeActivity;
import com.lanrimex.yeah100.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Resetting a forgotten password by phone from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest extends ScreenTest {

    @Test
    public void newPasswordReplacesTheOldOne() throws Exception {
        // Made with the old password, so the final logins can tell the old password from the new
        // one.
        account("teacher1", "13700000001", "oldpass1", Store.TEACHER, Store.TEACHER);
        Activity login = start(null, null);
        Activity screen = tap(login, R.id.find_password_tv);
        assertEquals(FindPasswordActivity.class, screen.getClass());
        type(screen, R.id.find_user_phone_et, "13700000001");
        tap(screen, R.id.find_verification_tv);
        assertEquals("验证码已发送至你的手机", ShadowToast.getTextOfLatestToast());
        // lastCode reads the code the store issued to this phone, so the test types the real one.
        type(screen, R.id.find_user_verification_et, server.store().lastCode("13700000001"));
        type(screen, R.id.find_user_password_et, "newpass1");
        type(screen, R.id.find_password_confirm_et, "newpass1");
        tap(screen, R.id.find_password_go_tv);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        // On success the screen finishes, which returns to the login screen used below.
        assertTrue(screen.isFinishing());

        // The old password is now refused and the login screen stays, while the new one reaches
        // HomeActivity.
        assertEquals(LoginActivity.class, login(login, "teacher1", "oldpass1").getClass());
        assertEquals("无法登陆，用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class, login(login, "teacher1", "newpass1").getClass());
    }
}
