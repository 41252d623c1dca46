package com.lanrimex.yeah100.act.menu;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.lanrimex.yeah100.ProgramStart;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ScreenTest;
import com.lanrimex.yeah100.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** Jobs 28–33: FragmentSetting, reached from HomeActivity's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest extends ScreenTest {

    Store.Account teacher;

    @Before
    public void addTeacher() {
        teacher = server.store().addAccount("teacher2", "13800000002", Store.md5("abc123"), "李老师",
                Arrays.asList(Store.TEACHER), Store.TEACHER);
    }

    /** Logs in and opens 设置 from the drawer. */
    static HomeActivity settings(String user, String password) throws Exception {
        HomeActivity home = HomeExamTest.login(user, password);
        ListView drawer = (ListView) home.findViewById(R.id.list_left_drawer);
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        return (HomeActivity) ProgramStart.land(home);
    }

    static void type(AlertDialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    @Test
    public void job31_changesPasswordAfterAWrongOldOne() throws Exception {
        HomeActivity home = settings("teacher2", "abc123");
        home.findViewById(R.id.setting_password_ll).performClick();
        AlertDialog d = dialog();
        type(d, R.id.setting_update_old_password_et, "wrong99");
        type(d, R.id.setting_update_new_password_et, "new456");
        type(d, R.id.setting_update_confirm_password_et, "new456");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        home = (HomeActivity) ProgramStart.land(home);
        assertEquals(home.getString(R.string.user_info_03032_100014E), ShadowToast.getTextOfLatestToast());
        assertEquals(Store.md5("abc123"), teacher.password);

        type(d, R.id.setting_update_old_password_et, "abc123");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProgramStart.land(home);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Store.md5("new456"), teacher.password);
    }

    @Test
    public void job29_changesTheBoundPhoneAfterAWrongCode() throws Exception {
        HomeActivity home = settings("teacher2", "abc123");
        home.findViewById(R.id.setting_phone_ll).performClick();
        AlertDialog d = dialog();
        type(d, R.id.setting_update_phone_et, "13900000009");
        d.findViewById(R.id.setting_update_verification_tv).performClick();
        home = (HomeActivity) ProgramStart.land(home);
        String code = server.store().lastCode("13900000009");
        type(d, R.id.setting_update_verification_et, code.equals("000000") ? "111111" : "000000");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        home = (HomeActivity) ProgramStart.land(home);
        assertEquals(home.getString(R.string.user_info_03156_100007E), ShadowToast.getTextOfLatestToast());
        assertEquals("13800000002", teacher.phoneNo);

        type(d, R.id.setting_update_verification_et, code);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProgramStart.land(home);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000009", teacher.phoneNo);
    }
}
