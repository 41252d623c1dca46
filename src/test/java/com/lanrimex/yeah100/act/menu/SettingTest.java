/*
 * Drives the settings screen of HomeActivity through Robolectric against the in-process server's
 * Store, covering nickname and motto, bound phone, email, password, logout and the teacher/student
 * role switch. Each test logs in the teacher added before it and opens settings from the drawer
 * with settings(). It taps a row to raise a dialog, fills its fields with type() and presses the
 * positive button. It then calls ProgramStart.land so the request's answer arrives before the
 * latest toast is read. The assertions check the screen and also the fields of the Store account
 * that the test holds, which the server's handling changes in place.
 */
package com.lanrimex.yeah100.act.menu;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.support.design.widget.TextInputLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lanrimex.yeah100.ProgramStart;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ScreenTest;
import com.lanrimex.yeah100.act.welcome.LoginActivity;
import com.lanrimex.yeah100.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 28–33: FragmentSetting, reached from HomeActivity's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest extends ScreenTest {

    /**
     * Created fresh before each test by addAccount; the assertions read its password, nickName,
     * motto, email, phoneNo, roles and lastRole after each request, so they rely on this being the
     * object the store goes on updating.
     */
    Store.Account teacher;

    /**
     * The account has only the TEACHER role and TEACHER as its last role, which the refused role
     * switch in job33 depends on; the password is kept as an MD5 hash, so later checks compare
     * against Store.md5 of the plain text.
     */
    @Before
    public void addTeacher() {
        teacher = server.store().addAccount("teacher2", "13800000002", Store.md5("abc123"), "李老师",
                Arrays.asList(Store.TEACHER), Store.TEACHER);
    }

    /** Logs in and opens 设置 from the drawer. */
    static HomeActivity settings(String user, String password) throws Exception {
        // Returns the home screen already logged in as this user; the settings entry is then
        // reached only through the drawer.
        HomeActivity home = HomeExamTest.login(user, password);
        ListView drawer = (ListView) home.findViewById(R.id.list_left_drawer);
        // Drawer position 2 is the settings entry; the click uses the laid-out child at that
        // index, so the drawer must already show at least three rows.
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        // The drawer swaps the fragment inside the same HomeActivity, so the screen land returns
        // once pending work settles can be cast back to it.
        return (HomeActivity) ProgramStart.land(home);
    }

    /**
     * Finds the field inside the dialog's own view tree, not the activity's; an id the dialog
     * lacks gives a null and the call fails.
     */
    static void type(AlertDialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    @Test
    public void job31_changesPasswordAfterAWrongOldOne() throws Exception {
        // The first submit carries a wrong old password, so the server refuses it: the error toast
        // shows and the stored hash stays that of abc123.
        HomeActivity home = settings("teacher2", "abc123");
        home.findViewById(R.id.setting_password_ll).performClick();
        AlertDialog d = dialog();
        type(d, R.id.setting_update_old_password_et, "wrong99");
        type(d, R.id.setting_update_new_password_et, "new456");
        type(d, R.id.setting_update_confirm_password_et, "new456");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the password request finish before the toast and the account are checked; without
        // it the latest toast would still be an earlier one.
        home = (HomeActivity) ProgramStart.land(home);
        assertEquals(home.getString(R.string.user_info_03032_100014E), ShadowToast.getTextOfLatestToast());
        assertEquals(Store.md5("abc123"), teacher.password);

        // Only the old-password field is corrected; the same dialog object is reused with new456
        // still in the new and confirm fields.
        type(d, R.id.setting_update_old_password_et, "abc123");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProgramStart.land(home);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Store.md5("new456"), teacher.password);

        // Logging out and back in proves the change reached what login checks: the old password is
        // refused with the login error toast and the new one lands on HomeActivity.
        Activity screen = logOut(home);
        screen = login(screen, "teacher2", "abc123");
        assertEquals("无法登陆，用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class, login(screen, "teacher2", "new456").getClass());
    }

    /** 退出当前账号, confirmed with 退出. */
    static Activity logOut(HomeActivity home) throws InterruptedException {
        // Taps the logout text, answers its confirmation with YES and returns the screen that
        // follows, the login screen in job32.
        home.findViewById(R.id.setting_logout_tv).performClick();
        return answer(home, YES);
    }

    @Test
    public void job32_logsOutEndingTheTokenAndForgettingThePassword() throws Exception {
        HomeActivity home = settings("teacher2", "abc123");
        // While logged in, the preferences hold the MD5 hash of the password under j_password, not
        // the plain text.
        assertEquals(Store.md5("abc123"), prefs().getString("j_password", null));
        // The session token is read before logout so the store can be asked about it afterwards.
        String token = com.lanrimex.yeah100.utils.Yeah100.loginInfo.tokenId;
        assertEquals(teacher, server.store().session(token));

        Activity screen = logOut(home);
        assertEquals(LoginActivity.class, screen.getClass());
        // Logout closes the home screen as well as opening LoginActivity, so back cannot return to
        // it.
        assertTrue(home.isFinishing());
        assertNull(server.store().session(token));
        // Logout removes the saved password but keeps the saved user name under j_username.
        assertNull(prefs().getString("j_password", null));
        assertEquals("teacher2", prefs().getString("j_username", null));
    }

    @Test
    public void job28_editsNicknameWithinItsLengthAndMotto() throws Exception {
        HomeActivity home = settings("teacher2", "abc123");
        home.findViewById(R.id.setting_nickname_ll).performClick();
        AlertDialog d = dialog();
        // This text is 33 characters, three runs of ten plus three, one over the 32 in the error
        // text; the dialog must stay open showing the error on its TextInputLayout and send
        // nothing, so the nickname stays unchanged.
        type(d, R.id.setting_nickname_update_et, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("昵称格式：0~32个字符",
                ((TextInputLayout) d.findViewById(R.id.setting_nickname_update_til)).getError().toString());
        assertTrue(d.isShowing());
        assertEquals("李老师", teacher.nickName);

        type(d, R.id.setting_nickname_update_et, "张老师");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The nickname row in settings must show the new value once the request returns, not only
        // the store.
        home = (HomeActivity) ProgramStart.land(home);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("张老师", teacher.nickName);
        assertEquals("张老师", ((TextView) home.findViewById(R.id.setting_nickname_tv)).getText().toString());

        // The motto dialog reuses the nickname dialog's layout, which is why its field is typed
        // through the nickname edit id.
        home.findViewById(R.id.setting_motto_ll).performClick();
        d = dialog();
        type(d, R.id.setting_nickname_update_et, "学而不厌");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        home = (HomeActivity) ProgramStart.land(home);
        assertEquals("学而不厌", teacher.motto);
        assertEquals("学而不厌", ((TextView) home.findViewById(R.id.setting_motto_tv)).getText().toString());
    }

    @Test
    public void job30_changesTheEmailUnlessAnotherAccountHasIt() throws Exception {
        account("other", "13800000005", "x12345", Store.STUDENT, Store.STUDENT).email = "taken@example.com";
        HomeActivity home = settings("teacher2", "abc123");
        home.findViewById(R.id.setting_email_ll).performClick();
        AlertDialog d = dialog();
        // The email dialog asks for the bound phone; tapping the send text makes the server record
        // a code for that number, which lastCode then reads back.
        type(d, R.id.setting_update_email_phone_et, "13800000002");
        d.findViewById(R.id.setting_update_email_verification_tv).performClick();
        home = (HomeActivity) ProgramStart.land(home);
        assertEquals("验证码已发送至你的手机", ShadowToast.getTextOfLatestToast());
        type(d, R.id.setting_update_email_verification_et, server.store().lastCode("13800000002"));
        type(d, R.id.setting_update_email_et, "taken@example.com");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        home = (HomeActivity) ProgramStart.land(home);
        assertEquals(home.getString(R.string.user_info_03155_100004E), ShadowToast.getTextOfLatestToast());
        // The teacher starts with no email, so a refused change leaves it null.
        assertNull(teacher.email);

        // The second submit keeps the same verification code and changes only the address, which
        // the server then accepts.
        type(d, R.id.setting_update_email_et, "li@example.com");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        home = (HomeActivity) ProgramStart.land(home);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("li@example.com", teacher.email);
        assertEquals("li@example.com", ((TextView) home.findViewById(R.id.setting_email_tv)).getText().toString());
    }

    @Test
    public void job33_switchesToTheStudentRoleAndBackUnlessTheAccountLacksIt() throws Exception {
        HomeActivity home = settings("teacher2", "abc123");
        Switch role = (Switch) home.findViewById(R.id.setting_convert_switch);
        TextView label = (TextView) home.findViewById(R.id.setting_role_tv);
        // A checked switch means the teacher role is the current one.
        assertTrue(role.isChecked());
        role.setChecked(false);
        assertEquals("是否要切换为学生身份？", message(dialog()));
        // Declining the confirmation with the negative button cancels the switch, and it returns
        // to checked without any request.
        home = (HomeActivity) answer(home, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(role.isChecked());
        // no student role: refused, the switch goes back
        role.setChecked(false);
        answer(home, YES);
        assertEquals("切换失败", ShadowToast.getTextOfLatestToast());
        assertTrue(role.isChecked());
        assertEquals("老师", label.getText().toString());
        // The refused switch leaves the stored last role as TEACHER and the label as teacher.
        assertEquals(Store.TEACHER, teacher.lastRole);

        // with the student role, in a class of another teacher that has an exam
        teacher.roles.add(Store.STUDENT);
        // A second teacher's class holds a student record whose userId is this teacher's id, so in
        // the student role this account is that pupil and sees that class's single exam.
        Store.Account other = server.store().addAccount("teacher9", "13800000009", Store.md5("abc123"), "周老师",
                Arrays.asList(Store.TEACHER), Store.TEACHER);
        Store.Clazz k = server.store().newClass(other, "初二(1)班");
        server.store().newStudent(k, "李同学", "01").userId = teacher.id;
        com.lanrimex.yeah100.act.markingsystem.MarkingSetupTest.storedExam(server.store(), other, k, "周考", "2026-03-01");
        role.setChecked(false);
        answer(home, YES);
        assertEquals("切换成功", ShadowToast.getTextOfLatestToast());
        assertFalse(role.isChecked());
        assertEquals("学生", label.getText().toString());
        assertEquals(Store.STUDENT, teacher.lastRole);
        // the exam list, pulled down, shows the student's exams
        ListView drawer = (ListView) home.findViewById(R.id.list_left_drawer);
        // Drawer position 0 opens the exam list; its refresh listener is called directly because
        // no pull gesture is simulated, on every FragmentExam the manager holds.
        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        ProgramStart.land(home);
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentExam) ((FragmentExam) f).mRefreshListener.onRefresh();
        }
        ProgramStart.land(home);
        // The exam list now shows only the other teacher's exam, found through the student record.
        assertEquals("考试名称：周考;", HomeExamTest.names(home));

        // Back to settings through drawer position 2; the switch is looked up again since the view
        // found earlier may belong to a replaced fragment.
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        ProgramStart.land(home);
        role = (Switch) home.findViewById(R.id.setting_convert_switch);
        role.setChecked(true);
        assertEquals("是否要切换为老师身份？", message(dialog()));
        // Switching back to the teacher needs no extra set-up: the account holds both roles by
        // now.
        answer(home, YES);
        assertEquals("老师", ((TextView) home.findViewById(R.id.setting_role_tv)).getText().toString());
        assertEquals(Store.TEACHER, teacher.lastRole);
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
        // A wrong code is any six digits other than the real one: if the sent code is 000000 the
        // test types 111111, otherwise 000000, so it can never match by chance.
        type(d, R.id.setting_update_verification_et, code.equals("000000") ? "111111" : "000000");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        home = (HomeActivity) ProgramStart.land(home);
        assertEquals(home.getString(R.string.user_info_03156_100007E), ShadowToast.getTextOfLatestToast());
        // The refused code leaves the bound phone at the old number.
        assertEquals("13800000002", teacher.phoneNo);

        // Only the code field changes; the new phone number typed earlier stays in the same
        // dialog.
        type(d, R.id.setting_update_verification_et, code);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProgramStart.land(home);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000009", teacher.phoneNo);
    }
}
