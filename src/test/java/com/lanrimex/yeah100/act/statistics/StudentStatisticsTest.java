/*
 * Drives the older student and teacher statistics screens against the in-test server store, which
 * publishedExam seeds before each test. A student's path goes through checkExam, which logs in,
 * waits for the exam message and opens the result screen; two tests instead build
 * StudentStatisticsActivity directly, with the exam's stored JSON as an Intent extra. The
 * teacher's custom-topic path goes through seminars, which opens the report screen and inserts
 * FragmentSeminarStatistic. It then picks values with choose and checks both the local type table,
 * through typeNames, and the store's customizedTopics. Rows are read with row and text, and whole
 * screens with texts.
 */
package com.lanrimex.yeah100.act.statistics;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanrimex.yeah100.ProgramStart;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ScreenTest;
import com.lanrimex.yeah100.act.OldEntryTest;
import com.lanrimex.yeah100.act.markingsystem.MarkingSetupTest;
import com.lanrimex.yeah100.act.menu.FragmentHomeTest;
import com.lanrimex.yeah100.act.menu.FragmentTabActivity;
import com.lanrimex.yeah100.act.menu.HomeActivity;
import com.lanrimex.yeah100.act.menu.HomeExamTest;
import com.lanrimex.yeah100.db.MyDBUtil;
import com.lanrimex.yeah100.db.entity.CustomizedTopicTypeEntity;
import com.lanrimex.yeah100.entity.Examination;
import com.lanrimex.yeah100.server.Store;
import com.lanrimex.yeah100.util.ScreenshotUtil;
import com.lanrimex.yeah100.util.dialog.ItemsDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 41 and 65 (older screens): a student's result (StudentStatisticsActivity: score, ranks,
 * wrong answers, sharing a screenshot), and a teacher's custom topics (FragmentSeminarStatistic,
 * CustomizedTopicStatisticsActivity) with the topic names kept in the local SQLite table. The exam
 * is counted and published through the server's own endpoints, as the teacher's report does.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentStatisticsTest extends ScreenTest {

    /**
     * Set afresh by addExam before each test; the tests read the exam's data, answers and
     * customizedTopics after the screens act.
     */
    Store.Exam exam;

    @Before
    public void addExam() throws Exception {
        exam = publishedExam(server.store());
    }

    /**
     * 初三(1)班 of teacher41 sits a counted and published exam: 选择题 1-5 (2 points each, key A B C
     * D A) and a 10-point 作文 at 6. 张三 (student41's account) scores 8 + 8, 李四 10 + 10, 王五 8 + 6;
     * 赵六 (student42's account) has no score.
     */
    public static Store.Exam publishedExam(Store store) throws Exception {
        // Only the first and fourth roster names are linked to login accounts below, so 李四 and 王五
        // have sheets but cannot log in.
        Store.Account teacher = store.addAccount("teacher41", "13800000041", Store.md5("abc123"), "孙老师",
                Arrays.asList(Store.TEACHER), Store.TEACHER);
        Store.Clazz class1 = store.addClass(teacher, "初三(1)班", "张三", "李四", "王五", "赵六");
        // userId ties roster entry 0 to the student41 account that checkExam logs in as; entry 3
        // is tied to student42 the same way.
        class1.students.get(0).userId = store.addAccount("student41", "13800000141", Store.md5("abc123"), "张三",
                Arrays.asList(Store.STUDENT), Store.STUDENT).id;
        class1.students.get(3).userId = store.addAccount("student42", "13800000142", Store.md5("abc123"), "赵六",
                Arrays.asList(Store.STUDENT), Store.STUDENT).id;
        Store.Exam exam = MarkingSetupTest.storedExam(store, teacher, class1, "期末考试", "2026-12-10 00:00:00");
        // Questions 1 to 5 at 2 points each (10 in all), then question 6 alone at 10 points, so
        // each total is out of 20.
        exam.topics.add(MarkingSetupTest.topic("选择题", 1, 1, 5, 2f));
        exam.topics.add(MarkingSetupTest.topic("作文", 3, 6, 6, 10f));
        JsonObject key = new JsonObject();
        key.addProperty("type", "N");
        // The key and each sheet's objective answers are comma lists, one entry per question 1-5.
        // The sheets below differ from the key only in entry 5, so 张三 and 王五 lose 2 points there
        // and score 8, while 李四 scores 10.
        key.addProperty("content", "1,2,4,8,1");
        exam.standardAnswers.add(key);
        // Worked totals: 张三 8 + 8 = 16, 李四 10 + 10 = 20, 王五 8 + 6 = 14. 赵六 gets no sheet, which
        // the no-score test depends on.
        sheet(exam, class1.students.get(0), "1,2,4,8,2", "8");
        sheet(exam, class1.students.get(1), "1,2,4,8,1", "10");
        sheet(exam, class1.students.get(2), "1,2,4,8,2", "6");
        // Both requests carry the exam id as JSON. Counting is sent before publishing, so every
        // test starts with the exam already counted and published.
        String id = "{\"examinationId\":\"" + exam.id + "\"}";
        FragmentHomeTest.post(store, teacher, "/examination/statistic/executeStatisticJob", id);
        FragmentHomeTest.post(store, teacher, "/examination/publish/" + exam.id, id);
        return exam;
    }

    /**
     * Stores a read answer sheet under the roster entry's id in the exam's answers map, replacing
     * any earlier sheet for that student.
     */
    static void sheet(Store.Exam exam, Store.Student student, String objectAnswers, String essay) {
        JsonObject answer = new JsonObject();
        answer.addProperty("objectAnswers", objectAnswers);
        // Five leading commas put the essay score in the sixth slot, matching the essay at
        // question 6, and leave slots 1-5 empty.
        answer.addProperty("subjectAnswers", ",,,,," + essay);
        answer.addProperty("paperType", "N");
        JsonObject s = new JsonObject();
        s.addProperty("status", "I");
        s.addProperty("isReadCard", "1");
        s.add("answer", answer);
        exam.answers.put(student.id, s);
    }

    /** Logs in on the older screens, waits for the exam message and taps 查看考试. */
    public static Activity checkExam(String user) throws Exception {
        FragmentTabActivity home = OldEntryTest.home(user, "abc123");
        ListView messages = (ListView) home.findViewById(R.id.message_lv);
        ProgramStart.land(home);
        // Polls until the message list holds at least one row beyond its headers and footers, so
        // the tap happens only once the exam message is shown.
        FragmentHomeTest.afterPoll(home, () -> messages.getAdapter() != null
                && messages.getAdapter().getCount() > messages.getHeaderViewsCount() + messages.getFooterViewsCount());
        // Returns whatever screen the tap lands on: StudentStatisticsActivity for a student with a
        // score, the tab screen otherwise.
        return tap(home, R.id.part_home_check_exam);
    }

    /**
     * Finds the view by id under v and casts it to TextView; a view of another type fails with
     * ClassCastException.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The texts of these views in a list's row n (below its headers), joined with spaces. */
    static String row(ListView list, int n, int... ids) {
        // The adapter builds row n afresh, with no convert view, so rows off screen can be read
        // too. The header count is added because the list adapter's positions include headers.
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + n, null, list);
        StringBuilder sb = new StringBuilder();
        // A space goes only before the second and later texts, so three ids give "a b c".
        for (int id : ids) sb.append(sb.length() == 0 ? "" : " ").append(text(row, id));
        return sb.toString();
    }

    @Test
    public void job41_aStudentSeesHisScoreRanksAndWrongAnswers() throws Exception {
        Activity stats = checkExam("student41");
        assertEquals(StudentStatisticsActivity.class, stats.getClass());
        View grade = stats.findViewById(R.id.data_view);
        // Worked ranks: 张三's 16 is below 李四's 20 and above 王五's 14, so his class rank and grade
        // rank are both 2.
        assertEquals("期末考试 16 2 2", text(grade, R.id.s_examination_name) + " " + text(grade, R.id.s_grade)
                + " " + text(grade, R.id.s_class_rank) + " " + text(grade, R.id.s_grade_rank));
        // Average (16 + 20 + 14) / 3 = 16.67, maximum 20, minimum 14; 赵六, who has no sheet, is
        // left out of all three.
        assertEquals("16.67 20 14", text(grade, R.id.s_avg_score) + " " + text(grade, R.id.s_max_score)
                + " " + text(grade, R.id.s_min_score));

        tap(stats, R.id.statistics_option_error);
        ListView objective = (ListView) stats.findViewById(R.id.error_rate_objective_lv);
        // Counts data rows only, leaving out any headers or footers the list adds: one for each of
        // the five objective questions.
        assertEquals(5, objective.getAdapter().getCount() - objective.getHeaderViewsCount() - objective.getFooterViewsCount());
        // question 5: key A, he answered B; two of the three counted students got it wrong
        assertEquals("5 A B 66.7% 1", row(objective, 4, R.id.item_t_error_topic, R.id.item_t_error_answer,
                R.id.item_t_error_student_answer, R.id.item_t_error_rate, R.id.item_t_error_right_number));
        ListView subjective = (ListView) stats.findViewById(R.id.error_rate_subjective_lv);
        // Essay: full mark 10, average (8 + 10 + 6) / 3 = 8, maximum 10, minimum 6.
        assertEquals("6~6 作文 10 8 10 6", row(subjective, 0, R.id.error_subjective_no, R.id.error_subjective_name,
                R.id.error_subjective_standard_score, R.id.error_subjective_avg_score,
                R.id.error_subjective_max_score, R.id.error_subjective_min_score));
    }

    @Test
    public void job41_aStudentWithNoScoreIsSentToHisTeacher() throws Exception {
        // 赵六 has no sheet, so the tap leaves him on the tab screen with a toast.
        Activity home = checkExam("student42");
        assertEquals(FragmentTabActivity.class, home.getClass());
        assertEquals("您没有录入成绩，请联系老师！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job41_theWrongAnswersComeBackAfterARotation() throws Exception {
        OldEntryTest.home("student41", "abc123");
        // Starts the result screen with the stored exam JSON, parsed into Examination, under the
        // extra key FragmentExam.examination.
        Intent intent = new Intent().putExtra("FragmentExam.examination", new Gson().fromJson(exam.data, Examination.class));
        org.robolectric.android.controller.ActivityController<StudentStatisticsActivity> screen =
                Robolectric.buildActivity(StudentStatisticsActivity.class, intent).setup();
        tap(screen.get(), R.id.statistics_option_error);
        // recreate() destroys and rebuilds the activity as a rotation does. The error list must
        // come back with its five rows without the option being tapped again.
        Activity rotated = ProgramStart.land(screen.recreate().get());
        ListView objective = (ListView) rotated.findViewById(R.id.error_rate_objective_lv);
        assertEquals(5, objective.getAdapter().getCount() - objective.getHeaderViewsCount() - objective.getFooterViewsCount());
    }

    /** Nothing in the app sets isShare: the share screen is started as its caller would start it. */
    @Test
    public void job41_theSharedResultIsAScreenshotHandedToTheShareChooser() throws Exception {
        OldEntryTest.home("student41", "abc123");
        Examination examination = new Gson().fromJson(exam.data, Examination.class);
        Intent intent = new Intent().putExtra("FragmentExam.examination", examination).putExtra("isShare", true);
        // The isShare extra makes this a share page, titled 考试分享, with a share button in its
        // header.
        Activity share = ProgramStart.land(Robolectric.buildActivity(StudentStatisticsActivity.class, intent).setup().get());
        assertEquals("考试分享", text(share.getWindow().getDecorView(), R.id.header_title));
        tap(share, R.id.header_share);
        // The share tap hands on a chooser intent, read back from ProgramStart.handedOn.
        assertEquals(Intent.ACTION_CHOOSER, ProgramStart.handedOn.getAction());
        // Exactly one non-empty screenshot whose name starts with yeah100 must be written to the
        // screenshot folder.
        File[] shots = new File(ScreenshotUtil.getScreenshotPath()).listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().startsWith("yeah100") && shots[0].length() > 0);
    }

    /** The teacher's report screen, with the orphan FragmentSeminarStatistic put in it. */
    Activity seminars() throws Exception {
        // Logs in as teacher41, who owns the exam that publishedExam made, and opens the first
        // card's report.
        HomeActivity home = HomeExamTest.login("teacher41", "abc123");
        RecyclerView exams = (RecyclerView) home.findViewById(R.id.exam_list);
        exams.getChildAt(0).findViewById(R.id.exam_report_tv).performClick();
        TeacherStatisticsActivity stats = (TeacherStatisticsActivity) ProgramStart.land(home);
        // commitNow attaches the fragment at once, so its views exist before land and before the
        // taps that follow.
        stats.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FragmentSeminarStatistic()).commitNow();
        return ProgramStart.land(stats);
    }

    /** Taps the item with this text in the open ItemsDialog. */
    static void choose(Activity screen, String item) throws InterruptedException {
        // Works on the most recent dialog, so the tap just before it must have opened the right
        // one.
        ItemsDialog dialog = (ItemsDialog) ShadowDialog.getLatestDialog();
        ListView lv = dialog.getListView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Compares the text with each adapter item through equals and clicks the first match.
            if (item.equals(lv.getAdapter().getItem(i))) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                ProgramStart.land(screen);
                return;
            }
        }
        // Fails the test and names the item when no row matches, instead of clicking nothing.
        throw new AssertionError(item + " not offered");
    }

    @Test
    public void job65_aCustomTopicIsNamedAddedCountedAndDeleted() throws Exception {
        Activity stats = seminars();
        // a name of his own, kept in the local table for the next time
        tap(stats, R.id.seminar_topic_type_et);
        ItemsDialog types = (ItemsDialog) ShadowDialog.getLatestDialog();
        types.getScoreEt().setText("基础题");
        types.findViewById(R.id.sure).performClick();
        ProgramStart.land(stats);
        assertEquals(Arrays.asList("基础题"), typeNames(stats));

        tap(stats, R.id.seminar_topic_start_et);   // the exam's numbers: start 2, end 5, then the type
        choose(stats, "2");
        choose(stats, "5");
        choose(stats, "基础题");
        tap(stats, R.id.seminar_topioc_add);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        JsonObject stored = exam.customizedTopics.get(0);
        // begin and end are printed as raw JSON elements, so "2" and "5" here also show that they
        // are stored as numbers, not strings.
        assertEquals("基础题 2 5", stored.get("topicTypeName").getAsString() + " " + stored.get("begin") + " " + stored.get("end"));

        ListView topics = (ListView) stats.findViewById(R.id.sminar_statistic_lv);
        assertEquals("2~5 基础题", row(topics, 0, R.id.seminar_start_end_no, R.id.seminar_topic_type));
        // Clicks the first data row at its adapter position past the headers, which opens that
        // topic's statistics.
        topics.performItemClick(topics.getChildAt(topics.getHeaderViewsCount()), topics.getHeaderViewsCount(), 0);
        Activity topic = ProgramStart.land(stats);
        assertEquals(CustomizedTopicStatisticsActivity.class, topic.getClass());
        // questions 2-5 (8 points): 张三 6, 李四 8, 王五 6; question 5 right for one of three
        assertEquals("[基础题 2~5, 班级, 初三(1)班, 平均分, 6.67, 最高分, 8.0, 最低分, 6.0, 题目分析-错误率, "
                + "题号, 初三(1)班, 2, 100%, 3, 100%, 4, 100%, 5, 33.33%]",
                texts(topic.findViewById(R.id.customized_topic_statistics_ll)).toString());
        // Going back and landing returns to the seminar list, so its row can be deleted.
        back(topic);
        ProgramStart.land(topic);

        View row = topics.getChildAt(topics.getHeaderViewsCount());
        // Delete first asks for confirmation; the store's customizedTopics is checked as empty
        // only after confirm.
        row.findViewById(R.id.seminar_operation_delete).performClick();
        confirm(stats);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(exam.customizedTopics.isEmpty());
    }

    @Test
    public void job65_aTopicWithoutItsNumbersIsNotSent() throws Exception {
        Activity stats = seminars();
        // No start or end number is chosen, so adding is refused with a toast and nothing reaches
        // the store.
        tap(stats, R.id.seminar_topioc_add);
        assertEquals("起止题号不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(exam.customizedTopics.isEmpty());
    }

    static java.util.List<String> typeNames(Activity screen) throws Exception {
        java.util.List<String> names = new java.util.ArrayList<>();
        // Reads every CustomizedTopicTypeEntity row from the local table through MyDBUtil, in the
        // order findAll returns them.
        for (CustomizedTopicTypeEntity e : new MyDBUtil(screen).findAll(CustomizedTopicTypeEntity.class)) {
            names.add(e.getTypeName());
        }
        return names;
    }

    /** The texts shown under a view, in order. */
    static java.util.List<String> texts(View v) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // Pre-order walk: a TextView's own text comes before any children's texts, and siblings
        // follow child index order, which gives the report's top-to-bottom list.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
