/*
 * Checks the teacher's report screen for one exam with five 2-point objective questions and no
 * essay. addExam seeds the teacher, a four-student class and the answer key before each test. Each
 * test then adds read sheets with sheet and opens the report with report, which taps the first
 * exam card's 查看报告. The report test reads the grade list, the rank filter, the error tab and the
 * score-band tab in turn, and the other test shows that an exam with no sheets is not counted.
 */
package com.lanrimex.yeah100.act.statistics;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanrimex.yeah100.ProgramStart;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ScreenTest;
import com.lanrimex.yeah100.act.markingsystem.MarkingSetupTest;
import com.lanrimex.yeah100.act.menu.HomeActivity;
import com.lanrimex.yeah100.act.menu.HomeExamTest;
import com.lanrimex.yeah100.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** Job 18: an exam's report, counted and published on the way, in TeacherStatisticsActivity. */
@RunWith(RobolectricTestRunner.class)
public class TeacherStatisticsTest extends ScreenTest {

    /**
     * Kept from addExam so that sheet can find roster entries and the tests can read the exam's
     * data after the screens act.
     */
    Store.Account teacher;
    Store.Clazz class1;
    Store.Exam exam;

    @Before
    public void addExam() {
        teacher = server.store().addAccount("teacher8", "13800000008", Store.md5("abc123"), "冯老师",
                Arrays.asList(Store.TEACHER), Store.TEACHER);
        class1 = server.store().addClass(teacher, "初三(1)班", "张三", "李四", "王五", "赵六");
        exam = MarkingSetupTest.storedExam(server.store(), teacher, class1, "期末考试", "2026-12-10 00:00:00");
        exam.topics.add(MarkingSetupTest.topic("选择题", 1, 1, 5, 2f));   // 10 points
        JsonObject key = new JsonObject();
        key.addProperty("type", "N");
        key.addProperty("content", "1,2,4,8,1");   // A B C D A
        exam.standardAnswers.add(key);
    }

    /** A read sheet for a student of class 1 (index), with these objective answers. */
    void sheet(int student, String objectAnswers) {
        JsonObject answer = new JsonObject();
        answer.addProperty("objectAnswers", objectAnswers);
        answer.addProperty("paperType", "N");
        JsonObject s = new JsonObject();
        s.addProperty("status", "I");
        s.addProperty("isReadCard", "1");
        s.add("answer", answer);
        exam.answers.put(class1.students.get(student).id, s);
    }

    /** Logs in and taps the first exam card's 查看报告. */
    Activity report() throws Exception {
        HomeActivity home = HomeExamTest.login("teacher8", "abc123");
        RecyclerView exams = (RecyclerView) home.findViewById(R.id.exam_list);
        exams.getChildAt(0).findViewById(R.id.exam_report_tv).performClick();
        // Counting runs on the way to the report, so the screen returned is HomeActivity when
        // counting fails.
        return ProgramStart.land(home);
    }

    static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void job18_countsPublishesAndShowsTheReport() throws Exception {
        // Against the key only the fifth entry differs for 李四 and 王五, while 赵六 matches only
        // question 2 and scores 2.
        sheet(0, "1,2,4,8,1");   // 10
        sheet(1, "1,2,4,8,2");   // 8
        sheet(2, "1,2,4,8,2");   // 8
        sheet(3, "2,2,1,1,2");   // 2
        Activity stats = report();
        assertEquals(TeacherStatisticsActivity.class, stats.getClass());
        assertEquals("Y", exam.data.get("statisticTiggered").getAsString());

        RecyclerView grades = (RecyclerView) stats.findViewById(R.id.statistics_teacher_rv);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < grades.getChildCount(); i++) {
            android.view.View row = grades.getChildAt(i);
            rows.append(text(row, R.id.item_t_student_name)).append(' ').append(text(row, R.id.item_t_score))
                    .append(' ').append(text(row, R.id.item_t_class_rank)).append(';');
        }
        // Three students are above 赵六, so his rank is 4, not 3.
        assertEquals("张三 10 1;李四 8 2;王五 8 2;赵六 2 4;", rows.toString());   // ties share a rank
        tap(stats, R.id.teacher_statistics_class_rank_et);   // the rank filter's rows show their limit
        android.widget.ListView ranks = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getLatestListPopupWindow().getListView();
        // Builds the first row of the latest popup list afresh from its adapter and reads its
        // text.
        assertEquals("0", text(ranks.getAdapter().getView(0, null, ranks), R.id.statistics_drawer_list_tv));

        ViewPager tabs = (ViewPager) stats.findViewById(R.id.viewpager_statistics_teacher);
        tabs.setCurrentItem(1);
        ProgramStart.land(stats);
        RecyclerView errors = (RecyclerView) stats.findViewById(R.id.statistics_teacher_error_rv);
        assertEquals(5, errors.getChildCount());
        android.view.View q5 = errors.getChildAt(4);   // key A; answered A, B, B, B
        // Worked: answers 1, 2, 2, 2 against key 1 give 3 wrong of 4 = 75.0%, with one A and three
        // B.
        assertEquals("5 A 75.0% 1/3", text(q5, R.id.item_t_question_no) + " " + text(q5, R.id.item_t_standard_answer) + " "
                + text(q5, R.id.item_t_error_rate) + " " + text(q5, R.id.item_t_select_a) + "/" + text(q5, R.id.item_t_select_b));

        tabs.setCurrentItem(2);
        ProgramStart.land(stats);
        // Third tab: 张三's 10 of 10 falls in the first band, the two 8s in the second, and 赵六's 2
        // in the last.
        assertEquals("1/2/1", text(stats.getWindow().getDecorView(), R.id.t_90_number) + "/"
                + text(stats.getWindow().getDecorView(), R.id.t_80_number) + "/"
                + text(stats.getWindow().getDecorView(), R.id.t_59_number));
    }

    @Test
    public void anExamWithNoSheetsIsNotCounted() throws Exception {
        Activity screen = report();
        // With no sheets the count fails, so the screen stays on HomeActivity and
        // statisticTiggered stays N.
        assertEquals(HomeActivity.class, screen.getClass());
        assertEquals("统计学生成绩失败", ShadowToast.getTextOfLatestToast());
        assertEquals("N", exam.data.get("statisticTiggered").getAsString());
    }
}
