/*
 * Tests the marking screen's answer-sheet reader flows under Robolectric, with the Bluetooth
 * device and socket shadowed so that a ReaderStandIn acts as the paired reader. The flows are
 * connecting, reading the key, reading and grading sheets, correcting objective answers, entering
 * subjective scores and proofreading misread sheets. Each test builds its exam in the store, logs
 * in as teacher7 and opens the first exam card's marking screen. That screen's first tab depends
 * on what the exam holds. The reader is fed a student number and answer letters; the tests check
 * what the screen shows, what the store keeps and whether the last command sent back was FORWARD
 * or BACKWARD.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanrimex.yeah100.ProgramStart;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ScreenTest;
import com.lanrimex.yeah100.act.menu.HomeActivity;
import com.lanrimex.yeah100.act.menu.HomeExamTest;
import com.lanrimex.yeah100.reader.ReaderStandIn;
import com.lanrimex.yeah100.reader.ShadowReaderDevice;
import com.lanrimex.yeah100.reader.ShadowReaderSocket;
import com.lanrimex.yeah100.server.Store;
import com.lanrimex.yeah100.utils.bluetooth.BluetoothCommand;
import com.lanrimex.yeah100.utils.bluetooth.BluetoothHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 (reading the key), 13–17: the answer-sheet reader, sheets, grading and proofreading. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowReaderDevice.class, ShadowReaderSocket.class})
public class ReadingTest extends ScreenTest {

    // Set up anew before each test; exam() and readSheet store the exams and sheets under them.
    Store.Account teacher;
    Store.Clazz class1;

    @Before
    public void addTeacher() {
        // the app keeps one BluetoothHelper per process; each test is a new process here
        ReflectionHelpers.setStaticField(BluetoothHelper.class, "mBluetoothHelper", null);
        teacher = server.store().addAccount("teacher7", "13800000007", Store.md5("abc123"), "郑老师",
                Arrays.asList(Store.TEACHER), Store.TEACHER);
        // Students 0 and 1 are 张三 and 李四; their numbers are what the reader and proofreading are
        // fed.
        class1 = server.store().addClass(teacher, "初二(3)班", "张三", "李四");
    }

    /** An exam with basic info and one single-choice topic of questions 1–3. */
    Store.Exam exam(boolean withKey) {
        // Three questions at 2 points give the 6.0 full objective score asserted later; with
        // withKey false, the marking screen opens on the key tab.
        Store.Exam e = MarkingSetupTest.storedExam(server.store(), teacher, class1, "单元测验", "2026-12-01 00:00:00");
        e.topics.add(MarkingSetupTest.topic("选择题", 1, 1, 3, 2f));
        if (withKey) {
            JsonObject key = new JsonObject();
            key.addProperty("type", "N");
            key.addProperty("content", "2,1,4");   // B, A, C
            e.standardAnswers.add(key);
        }
        return e;
    }

    /** Logs in and taps the first exam card's 阅卷. */
    Activity marking() throws Exception {
        // Only the first card is tapped, so each test keeps to one exam for teacher7.
        HomeActivity home = HomeExamTest.login("teacher7", "abc123");
        android.support.v7.widget.RecyclerView exams =
                (android.support.v7.widget.RecyclerView) home.findViewById(R.id.exam_list);
        exams.getChildAt(0).findViewById(R.id.exam_marking_tv).performClick();
        return ProgramStart.land(home);
    }

    /** Answers 是 to "没有连接阅卷机，是否开启蓝牙连接？" and picks the reader in the device list. */
    static void connect(Activity marking, int readButton) throws Exception {
        // Needs Bluetooth on and a ReaderStandIn already created so that its name is listed; with
        // no reader linked, the tap first asks whether to turn on the connection.
        tap(marking, readButton);
        assertEquals("没有连接阅卷机，是否开启蓝牙连接？", message(dialog()));
        answer(marking, YES);
        pick(ReaderStandIn.NAME);
        ProgramStart.land(marking);
    }

    /** Taps the reader of this name in the device list (its row 0 is the list's header). */
    static void pick(String name) {
        // Searches the adapter rather than the laid-out children, so rows off screen are still
        // found. Row 0 is skipped as the header, and a missing name fails the test instead of
        // tapping nothing.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.single_lv);
        for (int row = 1; row < list.getAdapter().getCount(); row++) {
            if (name.equals(list.getAdapter().getItem(row))) {
                list.performItemClick(null, row, row);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void job13_connectsToAPairedReaderAfterBluetoothIsOn() throws Exception {
        exam(false);
        // With Bluetooth off, answering 是 hands the enable request to the system instead of
        // listing devices.
        Activity marking = marking();   // no key yet: tab 2
        tap(marking, R.id.standard_read_bt);
        answer(marking, YES);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ProgramStart.handedOn.getAction());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);   // the user switches it on
        // Created and closed at once, this reader stays listed as paired but refuses the link, so
        // picking it ends in the failure toast.
        new ReaderStandIn("CR-OFF", "00:15:83:13:00:09").close();   // paired, but switched off
        // The default name is the one connect() picks.
        ReaderStandIn reader = new ReaderStandIn();
        tap(marking, R.id.standard_read_bt);
        answer(marking, YES);
        pick("CR-OFF");
        ProgramStart.land(marking);
        assertEquals("连接蓝牙失败", ShadowToast.getTextOfLatestToast());

        connect(marking, R.id.standard_read_bt);
        assertEquals("连接蓝牙成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(true, reader.connected());

        back(marking);   // leaving the marking screen ends the link
        ProgramStart.land(marking);
        assertEquals("已断开蓝牙连接!", ShadowToast.getTextOfLatestToast());
        assertEquals(false, reader.connected());
    }

    @Test
    public void job12_readsTheKeyFromASheet() throws Exception {
        Store.Exam e = exam(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ReaderStandIn reader = new ReaderStandIn();
        Activity marking = marking();
        connect(marking, R.id.standard_read_bt);
        assertEquals("连接蓝牙成功!", ShadowToast.getTextOfLatestToast());

        // Once linked, tapping starts a read and the button shows that it is waiting.
        tap(marking, R.id.standard_read_bt);
        assertEquals("等待读卡...", ((TextView) marking.findViewById(R.id.standard_read_bt)).getText().toString());
        // An empty student number makes this the key sheet; D, C, A become 8,4,1 in the same
        // one-bit-per-letter form as the stored key.
        reader.feed("", "D", "C", "A");
        ProgramStart.land(marking);
        assertEquals("导入标准答案成功", ShadowToast.getTextOfLatestToast());
        List<byte[]> commands = reader.commands();
        // An accepted sheet is answered with FORWARD.
        assertArrayEquals(BluetoothCommand.FORWARD, commands.get(commands.size() - 1));

        // Uploading writes the key as the exam's first standard answer.
        tap(marking, R.id.standard_upload_sure);
        assertEquals("上传标准答案成功", ShadowToast.getTextOfLatestToast());
        assertEquals("8,4,1", e.standardAnswers.get(0).getAsJsonObject().get("content").getAsString());
    }

    /** The ReadCardInfoDialog's counts: read, succeeded, failed. */
    static String counts() {
        // Reads whichever dialog came last, so the read-card info dialog must be the latest one
        // shown.
        Dialog info = ShadowDialog.getLatestDialog();
        return ((TextView) info.findViewById(R.id.read_card_total_count)).getText() + "/"
                + ((TextView) info.findViewById(R.id.read_card_success_count)).getText() + "/"
                + ((TextView) info.findViewById(R.id.read_card_failure_count)).getText();
    }

    // The screen's reply to the latest sheet is the last command the reader received.
    static byte[] last(ReaderStandIn reader) {
        List<byte[]> commands = reader.commands();
        return commands.get(commands.size() - 1);
    }

    @Test
    public void job14_readsGradesAndUploadsSheets() throws Exception {
        Store.Exam e = exam(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ReaderStandIn reader = new ReaderStandIn();
        Activity marking = marking();   // key set, no sheets: tab 3
        connect(marking, R.id.student_read_bt);
        tap(marking, R.id.student_read_bt);
        assertEquals("等待读卡...", ((TextView) marking.findViewById(R.id.student_read_bt)).getText().toString());

        Store.Student zhang = class1.students.get(0);
        reader.feed(zhang.number, "B", "A", "D");   // key B, A, C: two right, 2 points each
        ProgramStart.land(marking);
        assertArrayEquals(BluetoothCommand.FORWARD, last(reader));
        // The accepted sheet shows in a dialog with the student's name and objective score, 2 + 2
        // = 4.0, and is stored as 2,1,8, that is B, A, D.
        assertEquals("张三", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.e_student_name)).getText().toString());
        assertEquals("4.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.e_student_obj_score)).getText().toString());
        JsonObject answer = e.answers.get(zhang.id).getAsJsonObject("answer");
        assertEquals("2,1,8", answer.get("objectAnswers").getAsString());
        assertEquals(4f, answer.get("objectScores").getAsFloat(), 0f);

        reader.feed("99", "A", "A", "A");   // no such student
        ProgramStart.land(marking);
        // An unknown number and a garbled sheet are both rejected with BACKWARD and nothing is
        // stored, so the counts are 3 read, 1 succeeded and 2 failed, with still one answer in the
        // exam.
        assertArrayEquals(BluetoothCommand.BACKWARD, last(reader));
        reader.feedGarbled();
        ProgramStart.land(marking);
        assertArrayEquals(BluetoothCommand.BACKWARD, last(reader));
        assertEquals("3/1/2", counts());
        assertEquals(1, e.answers.size());
    }

    /** A student whose sheet was read: answers B, A, D. */
    void readSheet(Store.Exam e, Store.Student s) {
        // Against the key B, A, C, only D is wrong, so this gives 4 objective points, no
        // subjective points and a total of 4; it replaces any sheet the student had.
        JsonObject answer = new JsonObject();
        answer.addProperty("objectAnswers", "2,1,8");
        answer.addProperty("objectScores", 4f);
        answer.addProperty("subjectScores", 0f);
        answer.addProperty("scores", 4f);
        answer.addProperty("paperType", "N");
        JsonObject sheet = new JsonObject();
        sheet.addProperty("status", "I");
        sheet.addProperty("isReadCard", "1");
        sheet.add("answer", answer);
        e.answers.put(s.id, sheet);
    }

    /** Taps a score of the first student row on the reading tab. */
    static Activity studentRow(Activity marking, int scoreId) throws Exception {
        android.support.v7.widget.RecyclerView students =
                (android.support.v7.widget.RecyclerView) marking.findViewById(R.id.student_list_rv);
        // Only the first row is tapped, so the sheet being tested must belong to the first listed
        // student.
        students.getChildAt(0).findViewById(scoreId).performClick();
        return ProgramStart.land(marking);
    }

    @Test
    public void job15_correctsOneStudentsObjectiveAnswers() throws Exception {
        Store.Exam e = exam(true);
        Store.Student zhang = class1.students.get(0);
        readSheet(e, zhang);
        Activity marking = marking();
        Activity objective = studentRow(marking, R.id.item_e_student_obj_score);
        assertEquals(ObjectAnswerActivity.class, objective.getClass());
        // The header shows the objective score over its maximum of 3 questions × 2 = 6.0.
        assertEquals("(4.0/6.0)分", ((TextView) objective.findViewById(R.id.header_score)).getText().toString());

        GridView answers = (GridView) objective.findViewById(R.id.object_answer_gl);
        // Child 2 is question 3, and choosing C makes it right, adding 2 points before anything is
        // saved.
        answers.performItemClick(answers.getChildAt(2), 2, 2);
        MarkingSetupTest.choose(2);   // question 3: C
        assertEquals("(6.0/6.0)分", ((TextView) objective.findViewById(R.id.header_score)).getText().toString());
        tap(objective, R.id.object_answer_save);
        assertEquals("保存学生答案成功", ShadowToast.getTextOfLatestToast());
        JsonObject saved = e.answers.get(zhang.id).getAsJsonObject("answer");
        // Saving writes the corrected answers and the recomputed objective score back to the
        // store.
        assertEquals("2,1,4", saved.get("objectAnswers").getAsString());
        assertEquals(6f, saved.get("objectScores").getAsFloat(), 0f);
    }

    /** Types a score on the KeyboardWindow and taps 完成. */
    static void score(Activity screen, String digits) {
        // Uses the latest popup, so the keyboard must be the one a grid tap just opened. Clear
        // runs first so the digits replace an earlier entry; each digit key is found by the id
        // name keyboard_<d>, so only characters that have such a key can be typed.
        android.widget.PopupWindow keyboard = shadowOf(screen.getApplication()).getLatestPopupWindow();
        android.view.View keys = keyboard.getContentView();
        keys.findViewById(R.id.keyboard_clear).performClick();
        for (char d : digits.toCharArray()) {
            keys.findViewById(screen.getResources().getIdentifier("keyboard_" + d, "id", screen.getPackageName()))
                    .performClick();
        }
        keys.findViewById(R.id.next_bt).performClick();
    }

    @Test
    public void job16_entersSubjectiveScoresWithinTheTopicsPoints() throws Exception {
        Store.Exam e = exam(true);
        // Question 4 becomes a 10-point subjective topic, and it is child 0 of the subjective
        // grid.
        e.topics.add(MarkingSetupTest.topic("作文", 3, 4, 4, 10f));
        Store.Student zhang = class1.students.get(0);
        readSheet(e, zhang);
        Activity marking = marking();
        Activity subjective = studentRow(marking, R.id.item_e_student_sub_score);
        assertEquals(SubjectAnswerActivity.class, subjective.getClass());

        GridView scores = (GridView) subjective.findViewById(R.id.subject_answer_gl);
        scores.performItemClick(scores.getChildAt(0), 0, 0);
        score(subjective, "12");
        tap(subjective, R.id.subject_answer_save);
        // 12 exceeds the topic's 10 points, so the save is refused.
        assertEquals("第4~4题超出了总分，请重新录入", ShadowToast.getTextOfLatestToast());

        scores.performItemClick(scores.getChildAt(0), 0, 0);
        score(subjective, "8");
        tap(subjective, R.id.subject_answer_save);
        assertEquals("录入学生分数成功", ShadowToast.getTextOfLatestToast());
        JsonObject saved = e.answers.get(zhang.id).getAsJsonObject("answer");
        assertEquals(8f, saved.get("subjectScores").getAsFloat(), 0f);
        // The total is 4 objective + 8 subjective = 12.
        assertEquals(12f, saved.get("scores").getAsFloat(), 0f);
    }

    @Test
    public void job17_proofreadsASheetWhoseNumberWasMisread() throws Exception {
        Store.Exam e = exam(true);
        e.data.addProperty("isAuto", "Y");
        // subTopics gets one group holding the objective topic, questions 1–3.
        com.google.gson.JsonArray group = new com.google.gson.JsonArray();
        group.add(MarkingSetupTest.topic("选择题", 1, 1, 3, 2f));
        e.subTopics.add(group);
        readSheet(e, class1.students.get(1));   // 李四's sheet was read; another one was not
        // Any small JPEG serves as the scanned image; the tests never check its content.
        android.graphics.Bitmap scan = android.graphics.Bitmap.createBitmap(40, 60, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        scan.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, jpeg);
        // The misread number 0*1, with 1 as its fourth argument, lists in its own group first; the
        // two sheets with 0 list under 可疑试卷, and one of them carries 李四's number.
        server.store().addSheetError(e, "0*1", "学号识别失败", 1, jpeg.toByteArray());
        server.store().addSheetError(e, class1.students.get(1).number, "疑似多涂", 0, jpeg.toByteArray());
        server.store().addSheetError(e, "09", "疑似漏涂", 0, jpeg.toByteArray());

        Activity marking = marking();   // an auto exam with sheets: the proofreading tab
        android.support.v7.widget.RecyclerView errors =
                (android.support.v7.widget.RecyclerView) marking.findViewById(R.id.RECY_proofreading_list);
        assertEquals("错误解析：学号识别失败",
                ((TextView) errors.getChildAt(1).findViewById(R.id.proof_detail_error)).getText().toString());
        // the exceptional group folded: its header, then the suspicious one and its rows numbered from 1
        errors.getChildAt(0).performClick();
        ProgramStart.land(marking);
        // Once the first group is folded, child 1 is the suspicious header counting 2 and child 3
        // is its second row, numbered 2.
        assertEquals("可疑试卷：2", header(errors.getChildAt(1)));
        assertEquals("2", ((TextView) errors.getChildAt(3).findViewById(R.id.proofread_number_tv)).getText().toString());
        errors.getChildAt(0).performClick();
        ProgramStart.land(marking);
        // Unfolded again, child 1 is the misread sheet, and the correction screen shows it as 1 of
        // 1.
        errors.getChildAt(1).performClick();
        Activity correct = ProgramStart.land(marking);
        assertEquals(ProofreadCorrectActivity.class, correct.getClass());
        assertEquals("1/1", ((TextView) correct.findViewById(R.id.proofread_image_index_tv)).getText().toString());

        Store.Student zhang = class1.students.get(0);
        // Entering 张三's number, whose sheet had not been read, clears the error: the store keeps
        // two errors and files the sheet under 张三.
        type(correct, R.id.proofread_student_no, zhang.number);
        tap(correct, R.id.commit_answer_tv);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, e.errors.size());
        assertEquals(true, e.answers.containsKey(zhang.id));

        // only suspicious sheets now: their group's header comes first, and folds and unfolds its rows
        marking = ProgramStart.land(Robolectric.buildActivity(MarkingMenuActivity.class, marking.getIntent()).setup().get());
        errors = (android.support.v7.widget.RecyclerView) marking.findViewById(R.id.RECY_proofreading_list);
        assertEquals("可疑试卷：2", header(errors.getChildAt(0)));
        errors.getChildAt(0).performClick();
        ProgramStart.land(marking);
        // When folded, only the header row is left.
        assertEquals(1, errors.getChildCount());
        errors.getChildAt(0).performClick();
        ProgramStart.land(marking);
        assertEquals("错误解析：疑似多涂",
                ((TextView) errors.getChildAt(1).findViewById(R.id.proof_detail_error)).getText().toString());
        // After unfolding, row 1 is the first suspicious sheet, and it opens the same correction
        // screen.
        errors.getChildAt(1).performClick();
        assertEquals(ProofreadCorrectActivity.class, ProgramStart.land(marking).getClass());
    }

    /** A group header of the proofreading list: a frame holding its text. */
    private static String header(android.view.View row) {
        // The cast fails if the row is not a group whose first child is a TextView.
        return ((TextView) ((android.view.ViewGroup) row).getChildAt(0)).getText().toString();
    }
}
