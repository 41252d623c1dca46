/*
 * Robolectric tests of the older settings screens: the profile with its QR card and editable
 * fields, the role switch, serial-number activation and its terms screens, the password change,
 * feedback, and resending the activation e-mail. After a login on the older screens, most of these
 * screens are built directly through open rather than reached by taps. Each test acts through taps
 * and typed text, lets ProgramStart.land settle the app, and then checks toasts, field errors,
 * prompt dialogs and the Store account's fields. The activation paths end in the server's refusal,
 * so those tests check that the account's roles and last role stay unchanged.
 */
package com.lanrimex.yeah100.act.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrimex.yeah100.ProgramStart;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ScreenTest;
import com.lanrimex.yeah100.act.LoginActivity;
import com.lanrimex.yeah100.act.OldEntryTest;
import com.lanrimex.yeah100.act.RegisterSuccessActivity;
import com.lanrimex.yeah100.act.UserInfoUpdateActivity;
import com.lanrimex.yeah100.act.menu.FragmentTabActivity;
import com.lanrimex.yeah100.entity.SerializableMap;
import com.lanrimex.yeah100.server.Store;
import com.lanrimex.yeah100.util.constant.QRCodeType;
import com.lanrimex.yeah100.utils.Yeah100;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 38, 54–57, 59 and 60: the older settings screens (profile, role, activation, password,
 * feedback) and the activation e-mail's resend. Nothing navigates to most of them: each is started
 * as Android starts it, after a login on the older login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OldSettingTest extends ScreenTest {

    /**
     * The student account that most tests log in as. It has an e-mail so the profile can show one.
     */
    Store.Account pupil;

    @Before
    public void addStudent() {
        pupil = account("pupil1", "13800000011", "secret1", Store.STUDENT, Store.STUDENT);
        pupil.email = "pupil1@example.com";
    }

    /** Starts a screen as Android starts it (the manifest declares it; nothing in the app opens it). */
    public static Activity open(Class<? extends Activity> screen, Intent intent) throws InterruptedException {
        // setup runs the activity through its start-up lifecycle with the given intent. land then
        // returns the activity in front once pending work is done, which may not be the one just
        // built.
        return ProgramStart.land(Robolectric.buildActivity(screen, intent).setup().get());
    }

    /** Logs in on the older login screen and opens the profile screen. */
    static Activity profile(String user, String password) throws InterruptedException {
        // The login fills in the app's login state, which the profile screen reads; the home
        // screen it returns is not needed.
        OldEntryTest.home(user, password);
        return open(UserInfoActivity.class, null);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the EditText's error text, or null when none is set.
     */
    static CharSequence error(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getError();
    }

    /** The app's own dialog (PromptDialog) showing now, and its message. */
    public static Dialog shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails the test if the newest dialog has already been dismissed.
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void job56_profileShowsTheQrCardAndSavesNicknameAndMotto() throws Exception {
        Activity info = profile("pupil1", "secret1");
        assertEquals("pupil1", text(info, R.id.user_name));
        assertEquals("pupil1@example.com", text(info, R.id.user_mail));
        // The QR image is decoded back to text: a JSON user card holding the user type and the
        // user name.
        JSONObject card = new JSONObject(decodeQr((ImageView) info.findViewById(R.id.user_qr_code)));
        assertEquals(QRCodeType.QR_USER.type, card.getInt("qrcode_type"));
        assertEquals("pupil1", card.getJSONObject("info").getString("username"));

        // Each profile row opens the same edit screen, titled by its field. send_request saves the
        // value and returns to the profile, which shows it.
        Activity edit = tap(info, R.id.user_nickName_rl);
        assertEquals("修改昵称", text(edit, R.id.update_title));
        type(edit, R.id.info_update_fet, "小明");
        assertEquals(info, tap(edit, R.id.send_request));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小明", text(info, R.id.user_nickName));
        assertEquals("小明", pupil.nickName);

        edit = tap(info, R.id.user_motto_rl);
        type(edit, R.id.info_update_fet, "学而不厌");
        tap(edit, R.id.send_request);
        assertEquals("学而不厌", text(info, R.id.user_motto));
        assertEquals("学而不厌", pupil.motto);
    }

    @Test
    public void job56_phoneAndEmailAskForTheCurrentPassword() throws Exception {
        Activity info = profile("pupil1", "secret1");
        Activity edit = tap(info, R.id.user_phone_rl);
        type(edit, R.id.info_update_fet, "13900000012");
        type(edit, R.id.pwd_fet, "wrong1");
        // A wrong current password keeps the edit screen open and marks the password field with an
        // error. It changes neither the store nor the app's login info.
        assertEquals(edit, tap(edit, R.id.send_request));
        assertEquals("密码不正确", error(edit, R.id.pwd_fet).toString());
        assertEquals("13800000011", pupil.phoneNo);
        assertEquals("13800000011", Yeah100.loginInfo.userInfo.phoneNo);

        // Only the password is retyped; the new number is still in its field.
        type(edit, R.id.pwd_fet, "secret1");
        assertEquals(info, tap(edit, R.id.send_request));
        assertEquals("13900000012", pupil.phoneNo);
        assertEquals("13900000012", text(info, R.id.user_phone));

        // The e-mail row makes the same password check.
        edit = tap(info, R.id.user_mail_rl);
        type(edit, R.id.info_update_fet, "ming@example.com");
        type(edit, R.id.pwd_fet, "secret1");
        assertEquals(info, tap(edit, R.id.send_request));
        assertEquals("ming@example.com", pupil.email);
        assertEquals("ming@example.com", text(info, R.id.user_mail));
    }

    @Test
    public void job57_theRoleSwitchOffersActivationWithoutTeacher() throws Exception {
        Activity info = profile("pupil1", "secret1");
        // A pupil without the teacher role is asked to activate instead. Confirming opens
        // ActivateActivity and leaves student as the last role.
        tap(info, R.id.user_identity_cb);
        assertEquals("你还不是老师身份，是否激活成为老师身份？", prompt());
        assertEquals(ActivateActivity.class, confirm(info).getClass());
        assertEquals(Store.STUDENT, pupil.lastRole);
    }

    @Test
    public void job57_aTeacherSwitchesToStudent() throws Exception {
        Store.Account teacher = account("teacher1", "13800000021", "abc123", Store.TEACHER, Store.TEACHER, Store.STUDENT);
        teacher.lastLoginOn = "2026-12-01 08:00:00";   // has logged in before: no first-login guide
        Activity info = profile("teacher1", "abc123");
        teacher.roles.remove(Store.STUDENT);   // a refused switch leaves the screen as it was
        tap(info, R.id.user_identity_cb);
        // confirm returns the same profile together with a failure toast.
        assertEquals(info, confirm(info));
        assertEquals("切换失败", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
        teacher.roles.add(Store.STUDENT);
        tap(info, R.id.user_identity_cb);
        // With the role restored, the switch prompts again. Confirming opens the tab home and
        // records student as the last role.
        assertEquals("确定要切换普通身份吗？", prompt());
        assertEquals(FragmentTabActivity.class, confirm(info).getClass());
        assertEquals("切换成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Store.STUDENT, teacher.lastRole);
    }

    @Test
    public void job54_theServerRefusesEverySerialNumber() throws Exception {
        OldEntryTest.home("pupil1", "secret1");
        Activity activate = open(ActivateActivity.class, null);
        // An empty serial number is refused with a toast.
        tap(activate, R.id.send_request);
        assertEquals("序列号不能为空", ShadowToast.getTextOfLatestToast());

        type(activate, R.id.serial_number, "Y100-0001-0002");
        // A typed serial number keeps the screen open and shows the 000008E refusal in a prompt.
        // The account keeps only its student role, and the app does not count as activated.
        assertEquals(activate, tap(activate, R.id.send_request));
        assertEquals(activate.getString(R.string.user_info_03082_000008E), prompt());
        assertEquals("[STUDENT]", pupil.roles.toString());
        assertFalse(Yeah100.isActivated());
    }

    /** Picks an item of the shown ItemsDialog (the data screen's pickers). */
    static List<String> pick(Activity screen, String item) throws InterruptedException {
        // Reads every offered string from the adapter, so callers can also check what else was
        // listed.
        ListView list = (ListView) shown().findViewById(R.id.single_lv);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add((String) list.getAdapter().getItem(i));
        // The item must be among the offered strings, since indexOf returns -1 for a missing one.
        int at = items.indexOf(item);
        // The view is passed as null, so the click reaches the dialog's item listener by position
        // alone.
        list.performItemClick(null, at, at);
        ProgramStart.land(screen);
        return items;
    }

    @Test
    public void job55_theFirstActivationsTermsEndInTheSameRefusal() throws Exception {
        OldEntryTest.home("pupil1", "secret1");
        // reached only after the server's 000014E, which it never gives: started as Android would
        Activity data = open(ActivateTermsDataActivity.class, new Intent().putExtra("series", "Y100-0001-0002"));
        // An empty form is refused, starting with the name.
        tap(data, R.id.send_request);
        assertEquals("请填写您的姓名", ShadowToast.getTextOfLatestToast());
        type(data, R.id.name, "王明");
        type(data, R.id.phone, "13800000011");
        // The city picker needs a province to be chosen first.
        tap(data, R.id.city);
        assertEquals("请先选择省份", ShadowToast.getTextOfLatestToast());

        tap(data, R.id.grade);
        // The grade row opens two pickers in turn, grade and then subject, and each is answered by
        // its text.
        pick(data, "初中");
        pick(data, "数学");
        tap(data, R.id.province);
        // pick returns the full list, so these checks confirm that other provinces and cities were
        // offered too.
        assertTrue(pick(data, "浙江省").contains("广东省"));
        assertTrue(pick(data, "杭州市").contains("宁波市"));
        type(data, R.id.detail, "文一路1号");
        type(data, R.id.school, "第一中学");
        Activity terms = tap(data, R.id.send_request);
        assertEquals(ActivateTermsAttachActivity.class, terms.getClass());
        // The form reaches the terms screen as a serializable map extra. Its address joins
        // province, city and detail with no separator, while grade and subject are separate
        // entries.
        Map<String, Object> form = ((SerializableMap) terms.getIntent().getSerializableExtra("map")).getMap();
        assertEquals("浙江省杭州市文一路1号", form.get("address"));
        assertEquals("Y100-0001-0002", form.get("seriesNo"));
        assertEquals("初中数学", "" + form.get("grade") + form.get("subject"));

        // "我同意" waits 30 s (the countdown sleeps on a background thread, in real time)
        TextView agree = (TextView) terms.findViewById(R.id.agree);
        assertFalse(agree.isClickable());
        // Each land gives the countdown time to run. Up to 40 rounds are allowed before the button
        // must read 我同意.
        for (int s = 0; s < 40 && !agree.isClickable(); s++) ProgramStart.land(terms);
        assertEquals("我同意", agree.getText().toString());
        // Agreeing stays on the terms screen and shows the 000008E refusal as a toast; the account
        // is unchanged.
        assertEquals(terms, tap(terms, R.id.agree));
        assertEquals(terms.getString(R.string.user_info_03082_000008E), ShadowToast.getTextOfLatestToast());
        assertEquals("[STUDENT]", pupil.roles.toString());

        // the success screen, reached only after the terms' 000000I: on its own, its role switch is refused
        Activity done = open(ActivateTermsSuccessActivity.class, null);
        // Back does not close the success screen.
        back(done);
        assertFalse(done.isFinishing());
        // Waits up to five rounds while the text still begins with 激活成功, until the failed switch
        // shows 点击重试.
        for (int s = 0; s < 5 && text(done, R.id.tv1).startsWith("激活成功"); s++) ProgramStart.land(done);
        assertEquals("点击重试", text(done, R.id.tv1));
        assertEquals("切换失败", ShadowToast.getTextOfLatestToast());
        assertEquals(Store.STUDENT, pupil.lastRole);
    }

    @Test
    public void job59_changesThePasswordAfterAWrongOldOne() throws Exception {
        Activity info = profile("pupil1", "secret1");
        // The password row opens UpdatePasswordActivity.
        Activity change = tap(info, R.id.user_password_update);
        assertEquals(UpdatePasswordActivity.class, change.getClass());
        type(change, R.id.old_password, "wrong1");
        type(change, R.id.new_password, "new456");
        type(change, R.id.confirm_new_password, "new456");
        // A wrong old password brings up the 100014E prompt, and the stored hash is still that of
        // secret1.
        tap(change, R.id.save_password);
        assertEquals(change.getString(R.string.user_info_03032_100014E), prompt());
        assertEquals(Store.md5("secret1"), pupil.password);

        // The error prompt is dismissed first, and only the old password is retyped for the retry.
        shown().dismiss();
        type(change, R.id.old_password, "secret1");
        tap(change, R.id.save_password);
        assertEquals("密码修改成功", prompt());
        // Confirming the success prompt returns to the profile, and the store now holds the new
        // password's hash.
        assertEquals(info, confirm(change));
        assertEquals(Store.md5("new456"), pupil.password);

        // On the older login screen, the old password now stays on LoginActivity and the new one
        // reaches the tab home.
        assertEquals(LoginActivity.class, OldEntryTest.oldLogin("pupil1", "secret1").getClass());
        assertEquals(FragmentTabActivity.class, OldEntryTest.oldLogin("pupil1", "new456").getClass());
    }

    @Test
    public void job60_sendsFeedbackButNotAnEmptyOne() throws Exception {
        OldEntryTest.home("pupil1", "secret1");
        Activity feedback = open(FeedbackActivity.class, null);
        tap(feedback, R.id.user_submit);
        // Empty feedback puts an error on the field, and nothing is stored.
        assertEquals("反馈内容不能为空", error(feedback, R.id.user_feedback).toString());
        assertTrue(server.store().feedbacks().isEmpty());

        type(feedback, R.id.user_feedback, "希望能导出成绩单");
        tap(feedback, R.id.user_submit);
        assertEquals("反馈信息已提交", prompt());
        // Confirming the prompt finishes the screen, and the store keeps the text with the
        // sender's id.
        confirm(feedback);
        assertTrue(feedback.isFinishing());
        Store.Feedback f = server.store().feedbacks().get(0);
        assertEquals("希望能导出成绩单", f.text);
        assertEquals(pupil.id, f.userId);
    }

    @Test
    public void job38_resendsTheActivationMailToTheServersLog() throws Exception {
        // An inactive account with an e-mail, whose login is refused with a prompt that offers
        // activation.
        Store.Account waiting = account("pupil2", "13800000012", "secret2", Store.STUDENT, Store.STUDENT);
        waiting.email = "pupil2@example.com";
        waiting.inactive = true;
        List<String> mails = new ArrayList<>();
        // Keeps only the server's log messages that start with "mail" and are addressed to this
        // account, so the test can count the mails sent to it.
        Handler log = new Handler() {
            @Override public void publish(LogRecord r) {
                if (r.getMessage().startsWith("mail") && r.getMessage().contains("To: pupil2@example.com")) mails.add(r.getMessage());
            }
            @Override public void flush() { }
            @Override public void close() { }
        };
        // The handler is added to the shared server logger and removed in finally, so it does not
        // outlive this test.
        Logger.getLogger("yeah100.server").addHandler(log);
        try {
            Activity login = OldEntryTest.oldLogin("pupil2", "secret2");
            // the login's 100009E prompt; "激活" opens the e-mail screen, which asks for the mail again
            Activity sent = confirm(login);
            // Confirming opens the e-mail screen, which sends one mail right away.
            assertEquals(RegisterSuccessActivity.class, sent.getClass());
            assertEquals("已发送邮件至你的邮箱", ShadowToast.getTextOfLatestToast());
            assertEquals(1, mails.size());

            // Resending logs a second mail but leaves the account inactive.
            tap(sent, R.id.resend_email);
            assertEquals("发送邮件成功", ShadowToast.getTextOfLatestToast());
            assertEquals(2, mails.size());
            assertTrue(waiting.inactive);
        } finally {
            Logger.getLogger("yeah100.server").removeHandler(log);
        }
    }
}
