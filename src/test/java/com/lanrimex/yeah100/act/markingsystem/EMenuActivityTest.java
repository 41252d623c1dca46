/*
 * Runs the older marking screen, EMenuActivity, through a whole exam with the reader hardware
 * replaced by the Robolectric shadows registered in @Config. ReaderStandIn and UsbReaderStandIn
 * objects feed answer sheets in and record the commands the app sends back, such as FORWARD and
 * BACKWARD. The main test goes from basic info and topics, to reading the key over Bluetooth, to
 * switching to USB on the read tab and reading one student's sheet. At each step it checks toasts,
 * button text and the Store.Exam the server saved. The second test opens the screen from the older
 * login with no account.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanrimex.yeah100.ProgramStart;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ScreenTest;
import com.lanrimex.yeah100.act.OldEntryTest;
import com.lanrimex.yeah100.reader.ReaderStandIn;
import com.lanrimex.yeah100.reader.ShadowReaderDevice;
import com.lanrimex.yeah100.reader.ShadowReaderSocket;
import com.lanrimex.yeah100.reader.ShadowUsbReaderConnection;
import com.lanrimex.yeah100.reader.UsbReaderStandIn;
import com.lanrimex.yeah100.server.Store;
import com.lanrimex.yeah100.utils.bluetooth.BluetoothCommand;
import com.lanrimex.yeah100.utils.bluetooth.BluetoothHelper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 53: the older marking screen (EMenuActivity) with a Bluetooth or USB reader. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowReaderDevice.class, ShadowReaderSocket.class, ShadowUsbReaderConnection.class})
public class EMenuActivityTest extends ScreenTest {

    // Made in setup; its first roster entry supplies the student number on the sheet read by USB.
    Store.Clazz class1;

    @Before
    public void addTeacher() {
        // Clears BluetoothHelper's static instance before each test, so a connection made by an
        // earlier test in the same JVM does not carry over.
        ReflectionHelpers.setStaticField(BluetoothHelper.class, "mBluetoothHelper", null);
        Store.Account teacher = server.store().addAccount("teacher8", "13800000008", Store.md5("abc123"), "钱老师",
                Arrays.asList(Store.TEACHER), Store.TEACHER);
        // Two students, so a score can be stored under one student's id.
        class1 = server.store().addClass(teacher, "初三(2)班", "张三", "李四");
    }

    /** The teacher's home tab, 创建考试: the older marking screen on its first tab. */
    Activity emenu() throws Exception {
        // The cast check makes a wrong screen fail here, not at a later findViewById.
        Activity emenu = tap(OldEntryTest.home("teacher8", "abc123"), R.id.part_home_menu_create_exam);
        assertEquals(EMenuActivity.class, emenu.getClass());
        return emenu;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static byte[] last(List<byte[]> commands) {
        // The newest command is the one the app sent for the last sheet fed.
        return commands.get(commands.size() - 1);
    }

    @Test
    public void job53_setsUpAnExamReadsTheKeyByBluetoothAndASheetByUsb() throws Exception {
        Activity emenu = emenu();

        // basic info
        type(emenu, R.id.exam_name_et, "期末考试");
        emenu.findViewById(R.id.exam_subject_et).performClick();
        // Item 1 of the subject popup; any subject is enough for the exam to be created.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(1);
        emenu.findViewById(R.id.exam_time_et).performClick();
        // land lets the date picker fragment be attached before it is looked up by tag.
        ProgramStart.land(emenu);
        ((DatePickerDialog) emenu.getFragmentManager().findFragmentByTag("Datepickerdialog")).getDialog()
                .findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        // The class picker is a separate screen; checking the first class and going back hands the
        // choice to the form.
        Activity classes = tap(emenu, R.id.exam_classes_et);
        ((RecyclerView) classes.findViewById(R.id.teacher_share_list)).getChildAt(0)
                .findViewById(R.id.teacher_check_rb).performClick();
        back(classes);
        ProgramStart.land(classes);
        // Create stays on the same screen, so its tabs can be used next.
        tap(emenu, R.id.exam_create_sure);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        Store.Exam exam = server.store().exams().get(0);
        assertEquals("期末考试", exam.data.get("name").getAsString());

        // topics: multiple choice, questions 1-3, 2 points each, 1 for a missing choice
        tap(emenu, R.id.e_menu_topic);
        tap(emenu, R.id.topic_add_tv);
        android.view.View row = ((RecyclerView) emenu.findViewById(R.id.item_topic_list)).getChildAt(0);
        ((TextView) row.findViewById(R.id.topic_name_et)).setText("选择题");
        ((TextView) row.findViewById(R.id.topic_number_et)).setText("1-3");
        row.findViewById(R.id.topic_type_et).performClick();
        // Item 1 of the type popup is the multiple-choice type, the one for which the
        // missing-choice score is given.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(1);
        ((TextView) row.findViewById(R.id.topic_score_et)).setText("2");
        ((TextView) row.findViewById(R.id.topic_lack_score_et)).setText("1");
        row.findViewById(R.id.topic_complete_bt).performClick();
        ProgramStart.land(emenu);
        // Completing the row saves the topic to the server at once.
        assertEquals(1, exam.topics.size());

        // the key, read by the Bluetooth reader
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ReaderStandIn bluetooth = new ReaderStandIn();
        tap(emenu, R.id.e_menu_answer);
        tap(emenu, R.id.standard_read_bt);
        // With no reader connected, the read button first asks to open a Bluetooth connection.
        assertEquals("没有连接阅卷机，是否开启蓝牙连接？", prompt());
        confirm(emenu);
        // Picks the reader by its name from the device list the app shows.
        ReadingTest.pick(ReaderStandIn.NAME);
        ProgramStart.land(emenu);
        assertEquals("连接蓝牙成功!", ShadowToast.getTextOfLatestToast());
        tap(emenu, R.id.standard_read_bt);
        // Once connected, the button shows that it is waiting for a sheet.
        assertEquals("等待读卡...", text(emenu, R.id.standard_read_bt));
        // a sheet the reader can't read, before the read tab was ever opened: sent back, no crash
        bluetooth.feedGarbled();
        ProgramStart.land(emenu);
        // The unreadable sheet is sent back with BACKWARD.
        assertArrayEquals(BluetoothCommand.BACKWARD, last(bluetooth.commands()));
        // The key sheet has an empty student number; B, A, C are stored as 2,1,4 because the
        // reader codes A=1, B=2, C=4.
        bluetooth.feed("", "B", "A", "C");
        ProgramStart.land(emenu);
        assertEquals("导入标准答案成功", ShadowToast.getTextOfLatestToast());
        // An accepted sheet is passed on with FORWARD.
        assertArrayEquals(BluetoothCommand.FORWARD, last(bluetooth.commands()));
        tap(emenu, R.id.standard_upload_sure);
        assertEquals("上传标准答案成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2,1,4", exam.standardAnswers.get(0).getAsJsonObject().get("content").getAsString());

        // on the read tab the USB reader is plugged in: the app offers it in place of Bluetooth
        tap(emenu, R.id.e_menu_read);
        // Creating the USB reader plugs it in; land lets the app notice and ask.
        UsbReaderStandIn usb = new UsbReaderStandIn();
        ProgramStart.land(emenu);
        assertEquals("usb检查到阅卷机，是否连接阅卷机\n提示：当前已经连接蓝牙，是否切换到usb连接？", prompt());
        confirm(emenu);
        // Switching to USB closes the Bluetooth link.
        assertEquals(false, bluetooth.connected());
        // The app opens the USB line at 9600 baud, 8 data bits, no parity and 1 stop bit.
        assertEquals("9600 8N1", usb.line());
        assertEquals("当前已经连接阅卷机，请读卡！", message(dialog()));
        assertEquals("等待读卡...", text(emenu, R.id.student_read_bt));

        Store.Student zhang = class1.students.get(0);
        // B, A, D is coded 2,1,8; against the key 2,1,4, questions 1 and 2 earn 2 points each and
        // question 3 earns nothing, so the score is 4.0.
        usb.feed(zhang.number, "B", "A", "D");
        ProgramStart.land(emenu);
        assertEquals("4.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.e_student_obj_score))
                .getText().toString());
        JsonObject answer = exam.answers.get(zhang.id).getAsJsonObject("answer");
        assertEquals("2,1,8", answer.get("objectAnswers").getAsString());
        assertEquals(4f, answer.get("objectScores").getAsFloat(), 0f);
        assertArrayEquals(BluetoothCommand.FORWARD, last(usb.commands()));
        usb.feedGarbled();
        ProgramStart.land(emenu);
        // A garbled sheet on USB is also sent back rather than scored.
        assertArrayEquals(BluetoothCommand.BACKWARD, last(usb.commands()));
        assertEquals("2/1/1", ReadingTest.counts());

        usb.unplug();
        ProgramStart.land(emenu);
        // Unplugging shows the disconnect toast and puts the button back to its idle text.
        assertEquals("已断开阅卷机连接!", ShadowToast.getTextOfLatestToast());
        assertEquals("读卡", text(emenu, R.id.student_read_bt));
    }

    /** The other entry: the older login's 免登录使用阅卷 opens the screen with no account. */
    @Test
    public void job53_opensFromTheOlderLoginWithoutAnAccount() throws Exception {
        // Builds the older LoginActivity directly and runs it through create, start and resume.
        Activity login = ProgramStart.land(org.robolectric.Robolectric.buildActivity(
                com.lanrimex.yeah100.act.LoginActivity.class).setup().get());
        Activity emenu = tap(login, R.id.user_other_login);
        assertEquals(EMenuActivity.class, emenu.getClass());
        assertEquals("创建考试", text(emenu, R.id.header_title));
        tap(emenu, R.id.e_menu_read);
        // With no exam created, the read tab refuses with a toast.
        assertEquals("请创建考试", ShadowToast.getTextOfLatestToast());
    }
}
