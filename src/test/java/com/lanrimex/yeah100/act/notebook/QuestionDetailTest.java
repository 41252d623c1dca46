/*
 * Checks DetailOfQuestionActivity on the exam that StudentStatisticsTest.publishedExam stores
 * before each test. One test reaches the screen from a student's wrong-answer statistics. The
 * others start it directly with a flag-2 intent built by fromTopicList, holding the given question
 * numbers as QuestionDetails parsed from JSON. The assertions cover stepping with the next and
 * previous buttons, the teacher's count of pupils per option and a student collecting a question
 * into his mistake set in the store.
 */
package com.lanrimex.yeah100.act.notebook;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanrimex.yeah100.ProgramStart;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ScreenTest;
import com.lanrimex.yeah100.act.OldEntryTest;
import com.lanrimex.yeah100.act.statistics.StudentStatisticsTest;
import com.lanrimex.yeah100.entity.QuestionDetails;
import com.lanrimex.yeah100.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 42: a question of an exam in DetailOfQuestionActivity, on the exam StudentStatisticsTest
 * counts and publishes (question 5: key A; 张三 answered B, 李四 A, 王五 B).
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionDetailTest extends ScreenTest {

    Store.Exam exam;

    @Before
    public void addExam() throws Exception {
        exam = StudentStatisticsTest.publishedExam(server.store());
    }

    static String text(Activity screen, int id) {
        // Returns the text of a TextView on the screen; an id the screen lacks throws.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** 张三's own answer and the key, question by question, from his wrong-answer list. */
    @Test
    public void job42_aStudentStepsThroughTheQuestionsOfHisResult() throws Exception {
        Activity stats = StudentStatisticsTest.checkExam("student41");
        tap(stats, R.id.statistics_option_error);
        ListView objective = (ListView) stats.findViewById(R.id.error_rate_objective_lv);
        // Rows are zero-based after the headers, so adding 4 reaches question 5.
        int at = objective.getHeaderViewsCount() + 4;   // question 5
        // The row is built from the adapter instead of taken from the children, so the click works
        // even when that row is not laid out.
        objective.performItemClick(objective.getAdapter().getView(at, null, objective), at, at);
        Activity detail = ProgramStart.land(stats);
        assertEquals(DetailOfQuestionActivity.class, detail.getClass());
        assertEquals("5、（该题目还没上传） 标准答案：A 你的答案：B", text(detail, R.id.question_text) + " "
                + text(detail, R.id.question_standard_answer) + " " + text(detail, R.id.question_student_answer));
        tap(detail, R.id.next_one);
        // Question 5 is the last, so next only shows a toast; the previous button then moves to
        // question 4, answered D against key D.
        assertEquals("当前是最后一题", ShadowToast.getTextOfLatestToast());
        tap(detail, R.id.last_one);
        assertEquals("4、（该题目还没上传） 标准答案：D 你的答案：D", text(detail, R.id.question_text) + " "
                + text(detail, R.id.question_standard_answer) + " " + text(detail, R.id.question_student_answer));
    }

    /**
     * TopicListActivity, which nothing starts, hands the detail screen a list of questions (flag 2):
     * the screen is started with the intent it builds, holding the questions of these numbers as the
     * server describes them.
     */
    Activity fromTopicList(String user, int... seqNos) throws Exception {
        // Logs in first so the app holds this user's session before the detail screen asks the
        // server about the questions.
        OldEntryTest.home(user, "abc123");
        ArrayList<QuestionDetails> questions = new ArrayList<>();
        for (int no : seqNos) {
            // Every question is built with type 1, key A and answer B, not favourited, and its id
            // is examId_number, the form the store uses.
            questions.add(new Gson().fromJson("{\"id\":\"" + exam.id + "_" + no + "\",\"questionId\":\"" + exam.id
                    + "_" + no + "\",\"examinationId\":\"" + exam.id + "\",\"seqNo\":\"" + no + "\",\"type\":\"1\","
                    + "\"standardAnswer\":\"A\",\"answer\":\"B\",\"favorited\":\"0\"}", QuestionDetails.class));
        }
        // Flag 2 marks a list handed over from the question list; position 0 opens the first
        // question given.
        Intent intent = new Intent().putExtra("flag", 2).putExtra("questions", questions)
                .putExtra("examinationId", exam.id).putExtra("position", 0);
        return ProgramStart.land(Robolectric.buildActivity(DetailOfQuestionActivity.class, intent).setup().get());
    }

    @Test
    public void job42_theStepsStayInsideTheList() throws Exception {
        Activity detail = fromTopicList("teacher41", 4, 5);
        detail.findViewById(R.id.next_one).performClick();   // two quick taps, within the step's pause
        detail.findViewById(R.id.next_one).performClick();
        ProgramStart.land(detail);
        assertEquals("当前是最后一题", ShadowToast.getTextOfLatestToast());
        // The second tap leaves the screen on question 5, the last of the list, rather than moving
        // past it.
        assertEquals("5、（该题目还没上传）", text(detail, R.id.question_text));

        // With an empty question list the screen finishes during setup.
        Intent empty = new Intent().putExtra("flag", 2).putExtra("questions", new ArrayList<QuestionDetails>());
        assertTrue(Robolectric.buildActivity(DetailOfQuestionActivity.class, empty).setup().get().isFinishing());
    }

    @Test
    public void job42_theTeacherSeesHowManyChoseEachOptionAndWho() throws Exception {
        Activity detail = fromTopicList("teacher41", 5);
        // Counts per option for question 5: one pupil chose A and two chose B; the name list first
        // shows those who chose A.
        assertEquals("1人 2人 0人 0人", text(detail, R.id.select_answer_total_a) + " " + text(detail, R.id.select_answer_total_b)
                + " " + text(detail, R.id.select_answer_total_c) + " " + text(detail, R.id.select_answer_total_d));
        assertEquals("李四", text(detail, R.id.question_student_list_tv));
        tap(detail, R.id.answer_b);
        // Tapping option B lists its two pupils, joined by a comma.
        assertEquals("张三,王五", text(detail, R.id.question_student_list_tv));
    }

    @Test
    public void job42_aStudentCollectsAQuestionIntoHisMistakeNotebook() throws Exception {
        Activity detail = fromTopicList("student41", 5);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.collection).getVisibility());
        tap(detail, R.id.collection);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已收藏", text(detail, R.id.collection));
        // Collecting adds examId_5 to the student's mistake set in the store; a second tap only
        // reports that it is already collected.
        assertEquals(Arrays.asList(exam.id + "_5"), new ArrayList<>(server.store().findByUserName("student41").mistakeQuestionIds));
        tap(detail, R.id.collection);
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
    }
}
