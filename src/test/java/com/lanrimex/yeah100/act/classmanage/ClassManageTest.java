/*
 * Drives the older class screens end to end in Robolectric. Each test seeds accounts and classes
 * straight into the server's Store, logs in through the older entry and taps through the class
 * list, the info, create and join forms, the QR screens and the roster. It then checks both the
 * on-screen text and the Store objects the server changed. The static helpers are shared steps:
 * classes() reaches the list, open() picks a row, leave() runs the exit flow and rows() reads list
 * text. land() leaves a covered screen running, so any test that comes back to the list calls
 * restarted() first so that the list reloads.
 */
package com.lanrimex.yeah100.act.classmanage;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanrimex.yeah100.ProgramStart;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ScreenTest;
import com.lanrimex.yeah100.act.OldEntryTest;
import com.lanrimex.yeah100.server.Store;
import com.lanrimex.yeah100.util.constant.QRCodeType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 44–50: the older class screens, from FragmentTabActivity's home tab (班级). */
@RunWith(RobolectricTestRunner.class)
public class ClassManageTest extends ScreenTest {

    /**
     * Set before each test by addAccounts; assertions compare Store fields such as userId and
     * teacherIds against these accounts' ids.
     */
    Store.Account teacher, student;

    @Before
    public void addAccounts() {
        // The teacher goes into the store directly with an md5 of its password, and the student
        // goes through the base class's account helper; the plain passwords here are the ones the
        // tests later log in with.
        teacher = server.store().addAccount("teacher1", "13800000001", Store.md5("abc123"), "王老师",
                Arrays.asList(Store.TEACHER), Store.TEACHER);
        student = account("student1", "13800000002", "secret2", Store.STUDENT, Store.STUDENT);
    }

    /** Logs in on the older entry and taps 班级 on the home tab. */
    static ClassManageActivity classes(String user, String password) throws Exception {
        // tap returns the screen the click lands on, so the cast also asserts that the home tab's
        // class button opens ClassManageActivity.
        return (ClassManageActivity) tap(OldEntryTest.home(user, password), R.id.part_home_class);
    }

    /** The texts of view id in the list's rows, top to bottom. */
    static List<String> rows(Activity screen, int listId, int id) {
        // Only children the ListView has already laid out are read, so rows scrolled off screen
        // are missing; after a filter, callers idle the main looper so the new children exist
        // first.
        ListView list = (ListView) screen.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(id);
            // Children without this view id add nothing, so rows of another layout do not pad the
            // result.
            if (t != null) texts.add(t.getText().toString());
        }
        return texts;
    }

    /** Taps the class row showing this name: ClassInfoActivity. */
    static ClassInfoActivity open(ClassManageActivity list, String name) throws Exception {
        ListView lv = (ListView) list.findViewById(R.id.class_list);
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.class_name);
            if (t != null && name.contentEquals(t.getText())) {
                // getChildAt counts visible children only, so the adapter position is the first
                // visible position plus the child index; with position 3 showing first and a match
                // at i = 1, the click goes to position 4.
                int position = lv.getFirstVisiblePosition() + i;
                lv.performItemClick(lv.getChildAt(i), position, lv.getItemIdAtPosition(position));
                // The cast fails the test unless the row click opened ClassInfoActivity.
                return (ClassInfoActivity) ProgramStart.land(list);
            }
        }
        // Reached only when no laid-out row shows the name.
        throw new AssertionError("no row " + name);
    }

    /**
     * The screen Android restarts (onRestart, onStart) when the one over it closes; land() leaves
     * it running underneath instead.
     */
    static Activity restarted(Activity screen) throws InterruptedException {
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Replays the calls the system makes on the covered screen when the one above it finishes;
        // without them the list keeps the rows it loaded before.
        host.callActivityOnRestart(screen);
        host.callActivityOnStart(screen);
        return ProgramStart.land(screen);
    }

    @Test
    public void job44_listsAndSearchesTheTeachersAndTheStudentsClasses() throws Exception {
        // Two classes belong to teacher1 and a third belongs to another teacher, so each login can
        // see a different subset.
        server.store().addClass(teacher, "高一1班", "张三");
        server.store().addClass(teacher, "高一2班");
        Store.Clazz other = server.store().addClass(
                account("teacher9", "13800000009", "x12345", Store.TEACHER, Store.TEACHER), "初三5班", "李四");
        // Linking the first roster entry of the other teacher's class to the student's account is
        // what puts that class on the student's list.
        other.students.get(0).userId = student.id;

        ClassManageActivity list = classes("teacher1", "abc123");
        assertEquals(Arrays.asList("高一1班", "高一2班"), rows(list, R.id.class_list, R.id.class_name));
        // The search button keeps the same ClassManageActivity, so the filter runs in place on the
        // list.
        list = (ClassManageActivity) tap(list, R.id.header_search);
        // The filter text "2" matches only the second class's name.
        type(list, R.id.search, "2");
        shadowOf(Looper.getMainLooper()).idle();   // the list lays out its new rows, as before a frame
        assertEquals(Arrays.asList("高一2班"), rows(list, R.id.class_list, R.id.class_name));

        // A fresh login as the student shows only the class whose roster entry is linked to that
        // account.
        list = classes("student1", "secret2");
        assertEquals(Arrays.asList("初三5班"), rows(list, R.id.class_list, R.id.class_name));
    }

    @Test
    public void job45_createsAClassThenRenamesIt() throws Exception {
        ClassManageActivity list = classes("teacher1", "abc123");
        Activity form = tap(list, R.id.add);
        assertEquals("创建班级", ((TextView) form.findViewById(R.id.header_title)).getText().toString());
        // Saving with an empty name stays on the form and sets an error on the name field instead
        // of creating anything.
        tap(form, R.id.save_reqeust);
        assertEquals("班级名称不能为空", ((TextView) form.findViewById(R.id.class_name)).getError().toString());
        type(form, R.id.class_name, "高二3班");
        // A valid save goes straight to the new class's ClassInfoActivity rather than back to the
        // list.
        Activity info = tap(form, R.id.save_reqeust);
        assertEquals(ClassInfoActivity.class, info.getClass());
        assertEquals("创建班级成功", ShadowToast.getTextOfLatestToast());
        // The store held no classes before this test, so the created class is at index 0.
        Store.Clazz k = server.store().classes().get(0);
        assertEquals("高二3班", k.name);
        // The info screen's class number is the store's class id.
        assertEquals(k.id, ((TextView) info.findViewById(R.id.class_no)).getText().toString());

        // The name row reopens the form filled with the current name; saving renames the same
        // Store object k rather than adding a class.
        form = tap(info, R.id.class_name_ll);
        assertEquals("高二3班", ((TextView) form.findViewById(R.id.class_name)).getText().toString());
        type(form, R.id.class_name, "高二4班");
        info = tap(form, R.id.save_reqeust);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("高二4班", k.name);
        assertEquals("高二4班", ((TextView) info.findViewById(R.id.class_name)).getText().toString());

        tap(info, R.id.header_back);
        assertTrue(info.isFinishing());   // back on the list (the create form had finished)
        // Without the restart the list would still be empty from its first load; after it, the
        // renamed class is its only row.
        restarted(list);
        assertEquals(Arrays.asList("高二4班"), rows(list, R.id.class_list, R.id.class_name));
    }

    @Test
    public void job46_joinsByClassAndStudentNumberNotOneTakenByAnother() throws Exception {
        // The class has two roster entries, and the second is already linked to another student's
        // account.
        Store.Clazz k = server.store().addClass(teacher, "高一1班", "张三", "李四");
        Store.Student zhang = k.students.get(0), li = k.students.get(1);
        li.userId = account("student2", "13800000003", "x12345", Store.STUDENT, Store.STUDENT).id;

        Activity form = tap(classes("student1", "secret2"), R.id.add);
        assertEquals(JoinClassActivity.class, form.getClass());
        type(form, R.id.join_class_no, k.id);
        // The class number is right but the student number is one another account has taken, so
        // the join must be refused.
        type(form, R.id.join_student_no, li.number);
        form = tap(form, R.id.send_request);
        assertEquals(form.getString(R.string.class_06114_200005E), prompt());
        // The refusal leaves the free first entry unlinked as well.
        assertNull(zhang.userId);

        // confirm closes the prompt and returns the form, with its fields kept, for a second try.
        form = confirm(form);
        type(form, R.id.join_student_no, zhang.number);
        Activity info = tap(form, R.id.send_request);
        assertEquals("加入班级成功", ShadowToast.getTextOfLatestToast());
        assertEquals(ClassInfoActivity.class, info.getClass());
        assertEquals("高一1班", ((TextView) info.findViewById(R.id.class_name)).getText().toString());
        // The join links the roster entry whose number matched to the logged-in student's account.
        assertEquals(student.id, zhang.userId);
    }

    /** A picture in the gallery of the code ClassQrcodeActivity shows for this share number. */
    static File classCode(String shareNo) throws Exception {
        // Builds the JSON a class code carries (qrcode_type QR_CLASS and info.shareNo); job48
        // decodes the code the app shows and checks these same two fields.
        return qrPicture(new JSONObject().put("qrcode_type", QRCodeType.QR_CLASS.type)
                .put("info", new JSONObject().put("shareNo", shareNo)).toString());
    }

    /** 扫描班级 in the list's option popup; the scanner asks the gallery, which answers with this picture. */
    static ClassManageActivity scan(ClassManageActivity list, File picture) throws Exception {
        // The header option button opens a popup window, and the scan entry is found in that
        // popup's content view.
        list.findViewById(R.id.header_option).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pupop_scan_class).performClick();
        // scanPicture answers the scanner's gallery request with the file, and the cast asserts
        // that the scan ends back on the list.
        return (ClassManageActivity) scanPicture(ProgramStart.land(list), picture);
    }

    @Test
    public void job47_followsAnotherTeachersClassByAPictureOfItsQrCode() throws Exception {
        Store.Clazz k = server.store().addClass(
                account("teacher9", "13800000009", "x12345", Store.TEACHER, Store.TEACHER), "初三5班", "李四");
        // Appending "9" gives a share number that no class has, so the first scan must fail with
        // the not-found toast.
        ClassManageActivity list = scan(classes("teacher1", "abc123"), classCode(k.shareNo + "9"));
        assertEquals(list.getString(R.string.class_06132_200001E), ShadowToast.getTextOfLatestToast());

        list = scan(list, classCode(k.shareNo));
        assertEquals("关注班级班级成功", ShadowToast.getTextOfLatestToast());
        // Following adds teacher1 to the class's teacherIds, which is why a class owned by another
        // teacher now appears on teacher1's list.
        assertTrue(k.teacherIds.contains(teacher.id));
        assertEquals(Arrays.asList("初三5班"), rows(list, R.id.class_list, R.id.class_name));
    }

    @Test
    public void job48_showsTheClassQrCodeWithItsShareNumber() throws Exception {
        Store.Clazz k = server.store().addClass(teacher, "高一1班", "张三");
        Activity info = open(classes("teacher1", "abc123"), "高一1班");
        assertEquals(k.shareNo, ((TextView) info.findViewById(R.id.class_share_no)).getText().toString());
        Activity qr = tap(info, R.id.class_info_two_code_rl);
        assertEquals(ClassQrcodeActivity.class, qr.getClass());
        // The QR screen prefixes the share number with its own label, while the info screen shows
        // the bare number.
        assertEquals("共享号：" + k.shareNo, ((TextView) qr.findViewById(R.id.class_share_no)).getText().toString());

        // Decoding the rendered image checks what the code really encodes, not just the text
        // beside it.
        JSONObject json = new JSONObject(decodeQr((ImageView) qr.findViewById(R.id.class_qr_code)));
        assertEquals(QRCodeType.QR_CLASS.type, json.getInt("qrcode_type"));
        assertEquals(k.shareNo, json.getJSONObject("info").getString("shareNo"));
    }

    /** 删除/退出 on ClassInfoActivity, confirmed, then 确定 on 已退出班级: back on the list. */
    static ClassManageActivity leave(ClassInfoActivity info) throws Exception {
        // The delete/exit button opens a popup whose confirm button is found by its text.
        info.findViewById(R.id.class_info_del).performClick();
        ProgramStart.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "确定")
                .performClick();
        ProgramStart.land(info);
        assertEquals("已退出班级", prompt());
        // confirm on the info screen lands on the list under it, and restarted makes that list
        // reload after the exit.
        return (ClassManageActivity) restarted(confirm(info));
    }

    @Test
    public void job49_aStudentLeavesAndATeacherUnfollows() throws Exception {
        Store.Clazz k = server.store().addClass(teacher, "高一1班", "张三");
        k.students.get(0).userId = student.id;

        ClassManageActivity list = leave(open(classes("student1", "secret2"), "高一1班"));
        // A student leaving unlinks the roster entry but keeps it, so the class still has one
        // student.
        assertNull(k.students.get(0).userId);
        assertEquals(1, k.students.size());
        assertTrue(rows(list, R.id.class_list, R.id.class_name).isEmpty());

        list = leave(open(classes("teacher1", "abc123"), "高一1班"));
        // A teacher leaving only drops the teacher's id from teacherIds; the list then shows
        // nothing.
        assertFalse(k.teacherIds.contains(teacher.id));
        assertTrue(rows(list, R.id.class_list, R.id.class_name).isEmpty());
    }

    /** On the roster, taps + and fills AddMemberDialog; returns the dialog. */
    static Dialog addMember(Activity roster, String name, String number, String userName) {
        roster.findViewById(R.id.add).performClick();
        // The + button opens the add dialog, which is taken as the latest dialog Robolectric
        // recorded.
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.add_memeber_name)).setText(name);
        ((TextView) d.findViewById(R.id.add_memeber_number)).setText(number);
        ((TextView) d.findViewById(R.id.add_user_name)).setText(userName);
        return d;
    }

    /** Opens the row's more panel and taps its edit or delete button. */
    static void rowButton(Activity roster, int row, int button) {
        ListView lv = (ListView) roster.findViewById(R.id.class_member_lv);
        // Child 0 of the member list is not a member row, so member row r sits at child r + 1; the
        // corner mark must be clicked first to open the panel that holds the edit and delete
        // buttons.
        lv.getChildAt(row + 1).findViewById(R.id.oval_corner_mark_ll).performClick();
        lv.getChildAt(row + 1).findViewById(button).performClick();
    }

    @Test
    public void job50_addsEditsAndDeletesStudentsOnTheRoster() throws Exception {
        Store.Clazz k = server.store().addClass(teacher, "高一1班", "张三");
        Activity roster = tap(open(classes("teacher1", "abc123"), "高一1班"), R.id.class_info_student_count_rl);
        assertEquals(ClassMemberActivity.class, roster.getClass());
        assertEquals(Arrays.asList("张三"), rows(roster, R.id.class_member_lv, R.id.item_class_member_name));

        // "12a" is not a valid student number, so confirming gives a toast and adds nothing.
        Dialog d = addMember(roster, "李四", "12a", null);
        d.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请输入正确的学号", ShadowToast.getTextOfLatestToast());
        ((TextView) d.findViewById(R.id.add_memeber_number)).setText(k.students.get(0).number);
        d.findViewById(R.id.confirm_btn).performClick();
        // Reusing an existing number is refused with a toast naming that number and its student,
        // and the dialog stays open for correction.
        assertEquals(k.students.get(0).number + "[张三]学号已经存在", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());

        ((TextView) d.findViewById(R.id.add_memeber_number)).setText("101");
        ((TextView) d.findViewById(R.id.add_user_name)).setText("nobody");
        // A free number with a user name no account has gets past the dialog checks but is refused
        // by the server with a prompt; the roster stays at one student.
        d.findViewById(R.id.confirm_btn).performClick();
        roster = ProgramStart.land(roster);
        assertEquals(roster.getString(R.string.class_06015_200004E), prompt());
        assertEquals(1, k.students.size());
        roster = confirm(roster);

        // With a real user name the new entry is linked to that account.
        addMember(roster, "李四", "101", "student1").findViewById(R.id.confirm_btn).performClick();
        roster = ProgramStart.land(roster);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        Store.Student li = k.students.get(1);
        assertEquals("李四", li.name);
        assertEquals(student.id, li.userId);
        assertEquals(Arrays.asList("张三", "李四"), rows(roster, R.id.class_member_lv, R.id.item_class_member_name));

        // Editing the second member reopens the dialog filled with the linked user name, and only
        // the name is changed.
        rowButton(roster, 1, R.id.item_class_member_edit);
        d = ShadowDialog.getLatestDialog();
        assertEquals("student1", ((TextView) d.findViewById(R.id.add_user_name)).getText().toString());
        ((TextView) d.findViewById(R.id.add_memeber_name)).setText("李思");
        d.findViewById(R.id.confirm_btn).performClick();
        roster = ProgramStart.land(roster);
        assertEquals("李思", li.name);
        assertEquals(Arrays.asList("张三", "李思"), rows(roster, R.id.class_member_lv, R.id.item_class_member_name));

        // Deleting the first member asks first, naming the student; confirming leaves only the
        // renamed entry in the store.
        rowButton(roster, 0, R.id.item_class_member_delete);
        assertEquals("确定要删除该学生(张三)吗?", prompt());
        roster = confirm(roster);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(li), k.students);

        // back from a search that hides every row: the info screen still counts the whole class
        tap(roster, R.id.header_search);
        // After the delete, "张" matches none of the remaining names, so the list goes empty.
        type(roster, R.id.search, "张");
        shadowOf(Looper.getMainLooper()).idle();   // the list lays out its new rows, as before a frame
        assertTrue(rows(roster, R.id.class_member_lv, R.id.item_class_member_name).isEmpty());
        back(roster);
        Activity info = ProgramStart.land(roster);
        // The count on the info screen comes from the whole class (one student), not from the
        // filtered rows.
        assertEquals("1人", ((TextView) info.findViewById(R.id.class_info_student_count)).getText().toString());
    }
}
