/*
 * Covers the login screen's outcomes: empty fields shown as errors on their input layouts, a wrong
 * password answered with the server's message, a student-only account stopped with a dialog, and a
 * teacher reaching home and being logged in again on the next start without typing.
 */
package com.lanrimex.yeah100.act.welcome;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ScreenTest;
import com.lanrimex.yeah100.act.menu.HomeActivity;
import com.lanrimex.yeah100.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Logging in by hand on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ScreenTest {

    /**
     * Returns the input layout's error as a String, or null when none is shown, so a cleared error
     * can be checked with assertNull.
     */
    private static String error(Activity screen, int til) {
        CharSequence e = ((TextInputLayout) screen.findViewById(til)).getError();
        return e == null ? null : e.toString();
    }

    @Test
    public void emptyFieldsAreAskedFor() throws Exception {
        Activity screen = login(start(null, null), "", "");
        // With both fields empty, the account field is asked for first.
        assertEquals("请输入账号", error(screen, R.id.login_user_name_til));

        login(screen, "teacher1", "");
        // Filling in the account clears its error and moves the request to the password field.
        assertNull(error(screen, R.id.login_user_name_til));
        assertEquals("请输入密码", error(screen, R.id.login_user_password_til));
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        account("teacher1", "13800000001", "secret1", Store.TEACHER, Store.TEACHER);
        Activity screen = login(start(null, null), "teacher1", "wrong1");
        assertEquals(LoginActivity.class, screen.getClass());
        assertEquals("无法登陆，用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountWithoutTeacherIsSentToActivate() throws Exception {
        account("student1", "13800000002", "secret2", Store.STUDENT, Store.STUDENT);
        // A student account has no teacher role, so login stops on this screen with a dialog
        // rather than a toast.
        Activity screen = login(start(null, null), "student1", "secret2");
        assertEquals(LoginActivity.class, screen.getClass());
        assertEquals("尊敬的用户，目前手机端暂不支持普通身份登录，请登录官网www.exam-portal.example进行老师身份激活"
                + "操作，激活成功后导入花名册再进行手机阅卷。", message(dialog()));
    }

    @Test
    public void teacherGoesHomeAndNextStartLogsInByItself() throws Exception {
        account("teacher3", "13800000003", "secret3", Store.TEACHER, Store.TEACHER);
        // Logs in with the phone number instead of the user name.
        assertEquals(HomeActivity.class, login(start(null, null), "13800000003", "secret3").getClass());

        // A fresh start with no credentials goes straight to HomeActivity, reusing the earlier
        // login.
        assertEquals(HomeActivity.class, start(null, null).getClass());
    }
}
