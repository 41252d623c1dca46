/*
 * Tests registration on the older screens. registration opens LoginActivity, goes to
 * RegisterActivity and fills the user name and both password fields alike, without submitting. By
 * e-mail, the account is stored inactive and a login is refused with result_100009E's prompt. By
 * phone, a country is picked from CountryListActivity and a code is requested. The code is then
 * read back from the store's lastCode, as the SMS would bring it. The account is registered under
 * the typed number and can log in; a code asked for another number is refused and registers
 * nothing.
 */
package com.lanrimex.yeah100.act;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrimex.yeah100.ProgramStart;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ScreenTest;
import com.lanrimex.yeah100.server.Store;
import com.lanrimex.yeah100.utils.constant.ResultCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 37: registration on the older screens, by e-mail and by phone. */
@RunWith(RobolectricTestRunner.class)
public class OldRegisterTest extends ScreenTest {

    /**
     * Password and confirmation get the same text, so the test doesn't depend on any check that
     * they match.
     */
    private static Activity registration(String user, String password) throws InterruptedException {
        Activity login = ProgramStart.land(Robolectric.buildActivity(LoginActivity.class).setup().get());
        Activity register = tap(login, R.id.go_register);
        assertEquals(RegisterActivity.class, register.getClass());
        type(register, R.id.user_name, user);
        type(register, R.id.password, password);
        type(register, R.id.confirm_password, password);
        return register;
    }

    @Test
    public void job37_byEmailTheAccountWaitsForActivation() throws Exception {
        Activity register = registration("pupil7", "secret7");
        // Tapping part_check_ll_1 switches the form to the e-mail way; the address is typed next.
        tap(register, R.id.part_check_ll_1);
        type(register, R.id.email, "pupil7@example.com");
        Activity sent = tap(register, R.id.user_register);
        assertEquals(RegisterSuccessActivity.class, sent.getClass());
        Store.Account a = server.store().findByUserName("pupil7");
        assertEquals("pupil7@example.com", a.email);
        // Registering by e-mail stores the account with its address but inactive, which the login
        // below relies on.
        assertTrue(a.inactive);

        // logging in before the mail's link is followed is refused with the code's prompt
        Activity login = OldEntryTest.oldLogin("pupil7", "secret7");
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals(ResultCode.result_100009E.describe, prompt());
    }

    @Test
    public void job37_byPhoneWithTheCodeTheSmsBrings() throws Exception {
        Activity register = registration("pupil8", "secret8");
        // the country row opens the list the SMS service gives
        Activity countries = tap(register, R.id.country_ll);
        assertEquals(CountryListActivity.class, countries.getClass());
        ListView list = (ListView) countries.findViewById(R.id.country_lv);
        // The first row is taken; the check below only requires the chosen country's text to
        // contain 86.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Picking a country finishes the list and lands back on the same RegisterActivity
        // instance.
        assertEquals(register, ProgramStart.land(countries));
        assertTrue(((TextView) register.findViewById(R.id.country)).getText().toString().contains("86"));

        type(register, R.id.phone, "13900000008");
        tap(register, R.id.get_verification_code);
        assertEquals("验证码已发送至你的手机", ShadowToast.getTextOfLatestToast());
        // the server issued the code (its log shows it; the SMS brings it)
        type(register, R.id.verification_code, server.store().lastCode("13900000008"));
        tap(register, R.id.user_register);
        assertEquals("是否立马登录?", prompt());
        // Confirming the prompt leads to LoginActivity, and the store holds the account with the
        // phone number typed.
        assertEquals(LoginActivity.class, confirm(register).getClass());
        assertEquals("13900000008", server.store().findByUserName("pupil8").phoneNo);
        // The new account can log in at once; as a first login it lands on the guide.
        assertEquals(GuideActivity.class, OldEntryTest.oldLogin("pupil8", "secret8").getClass());

        // the number registered is the one the field shows, not the one the code was asked for
        register = registration("pupil9", "secret9");
        type(register, R.id.phone, "13900000009");
        tap(register, R.id.get_verification_code);
        // The phone field is changed after the code was asked for, so the number submitted doesn't
        // match the number the code was issued to.
        type(register, R.id.phone, "13900000010");
        type(register, R.id.verification_code, server.store().lastCode("13900000009"));
        tap(register, R.id.user_register);
        // The refusal comes back as regist_01035_100007E's text, and no account holds the number
        // the code was sent to.
        assertEquals(register.getString(R.string.regist_01035_100007E), prompt());
        assertNull(server.store().findByPhone("13900000009"));
    }
}
