/*
 * Drives the registration form from the login screen under Robolectric, against the test server
 * that ScreenTest supplies. fill opens the form and asks for a code for the phone. It then reads
 * back the code the server stored and submits the form with that code or with one that is sure to
 * be wrong. The first test checks that a wrong code leaves the form open and creates no user. The
 * second checks that a right code returns to the login screen, where the new account is stopped at
 * teacher activation.
 */
package com.lanrimex.yeah100.act.welcome;

import android.app.Activity;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Registering by phone from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends ScreenTest {

    /** Opens the form, asks for a code for the phone and fills in the form with the given code. */
    private Activity fill(Activity login, String phone, boolean rightCode) throws Exception {
        Activity screen = tap(login, R.id.register_tv);
        assertEquals(RegisterActivity.class, screen.getClass());
        type(screen, R.id.register_user_phone_et, phone);
        tap(screen, R.id.register_verification_tv);
        assertEquals("验证码已发送至你的手机", ShadowToast.getTextOfLatestToast());
        // The code comes from the test server's store, so the test knows it without any phone.
        String code = server.store().lastCode(phone);
        // The code plus one, wrapped modulo 1000000 and zero-padded, always differs and keeps six
        // digits: 999999 gives 000000, and 000123 gives 000124.
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        type(screen, R.id.register_user_name_et, "newuser1");
        type(screen, R.id.register_user_verification_et, rightCode ? code : wrong);
        type(screen, R.id.register_user_password_et, "secret1");
        type(screen, R.id.register_password_confirm_et, "secret1");
        // The returned screen is what the tests inspect: the form while it stays open, the login
        // screen once registration finished.
        return tap(screen, R.id.register_go_tv);
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        // With no saved login or password, start lands on the login screen that fill taps from.
        Activity screen = fill(start(null, null), "13900000001", false);
        assertEquals("无法激活手机用户，验证码不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // No user exists under the name typed into the form.
        assertNull(server.store().findByLogin("newuser1"));
    }

    @Test
    public void newAccountStopsAtActivation() throws Exception {
        Activity login = start(null, null);
        Activity screen = fill(login, "13900000002", true);
        assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
        assertEquals(login, screen);   // registration finished, back on the login screen

        // Logging in with the new account stays on the login screen and raises a dialog asking for
        // teacher activation.
        assertEquals(LoginActivity.class, login(login, "newuser1", "secret1").getClass());
        assertTrue(message(dialog()).contains("进行老师身份激活"));
    }
}
