/*
 * Runs the older teacher screens under Robolectric against the in-process store. Before each test,
 * addExam sets up a counted exam that holds three students' sheets. The tests then add the two
 * error-rate fragments to the class report by hand, start the class and teacher pickers directly,
 * and start the student-answer grid with a hand-built marking screen as its extra. rows and cells
 * flatten the laid-out list and grid children into semicolon-separated strings, so one
 * assertEquals checks a whole list. Each test logs in as teacher8 before it opens a screen.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanrimex.yeah100.ProgramStart;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ScreenTest;
import com.lanrimex.yeah100.act.menu.HomeActivity;
import com.lanrimex.yeah100.act.menu.HomeExamTest;
import com.lanrimex.yeah100.act.notebook.DetailOfQuestionActivity;
import com.lanrimex.yeah100.act.statistics.FragmentErrorObjective;
import com.lanrimex.yeah100.act.statistics.FragmentErrorSubjective;
import com.lanrimex.yeah100.act.statistics.TeacherStatisticsActivity;
import com.lanrimex.yeah100.entity.clazz.ClassManage;
import com.lanrimex.yeah100.server.Store;
import com.lanrimex.yeah100.utils.constant.PaperType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 66 and 67: the older teacher views. Nothing in the code reaches them: the error-rate
 * fragments are put into the report screen their code casts its host to, and the pickers are
 * started as Android starts an activity, with the extras their code reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class OlderTeacherViewsTest extends ScreenTest {

    /**
     * Set up anew by addExam before each test; the tests add classes, accounts and sharing to this
     * teacher, and read back from exam what the screens stored.
     */
    Store.Account teacher;
    Store.Clazz class1;
    Store.Exam exam;

    /** A counted exam: 5 single-choice questions (key A B C D A) and one 10-point question 6. */
    @Before
    public void addExam() {
        teacher = server.store().addAccount("teacher8", "13800000008", Store.md5("abc123"), "冯老师",
                Arrays.asList(Store.TEACHER), Store.TEACHER);
        // Students 0, 1 and 2 are 张三, 李四 and 王五, the indices that sheet takes.
        class1 = server.store().addClass(teacher, "初三(1)班", "张三", "李四", "王五");
        exam = MarkingSetupTest.storedExam(server.store(), teacher, class1, "期末考试", "2026-12-10 00:00:00");
        // Questions 1–5 are worth 2 points each and question 6 is worth 10; only the first topic's
        // five questions show on the answer grid.
        exam.topics.add(MarkingSetupTest.topic("选择题", 1, 1, 5, 2f));
        exam.topics.add(MarkingSetupTest.topic("解答题", 3, 6, 6, 10f));
        JsonObject key = new JsonObject();
        key.addProperty("type", "N");
        // Each letter is one bit, A=1, B=2, C=4, D=8, so this string is the key A B C D A.
        key.addProperty("content", "1,2,4,8,1");
        exam.standardAnswers.add(key);
        // Against the key, question 1 is missed once (student 2 wrote B), question 4 once (student
        // 1 wrote A) and question 5 twice, which gives rates of 33.3%, 0, 0, 33.3% and 66.7%; the
        // question 6 scores of 10, 6 and 4 give the 6.67 average.
        sheet(0, "1,2,4,8,1", "0,0,0,0,0,10");   // subjective scores by question number
        sheet(1, "1,2,4,1,2", "0,0,0,0,0,6");
        sheet(2, "2,2,4,8,2", "0,0,0,0,0,4");
    }

    void sheet(int student, String objectAnswers, String subjectAnswers) {
        JsonObject answer = new JsonObject();
        answer.addProperty("objectAnswers", objectAnswers);
        answer.addProperty("subjectAnswers", subjectAnswers);
        answer.addProperty("paperType", "N");
        JsonObject s = new JsonObject();
        s.addProperty("status", "I");
        s.add("answer", answer);
        exam.answers.put(class1.students.get(student).id, s);
    }

    /**
     * Reads only the children the list has laid out. It skips any row without the first id, such
     * as the header, joins each kept row's texts with spaces, then turns the trailing space into
     * ';'. At least one id is needed, and when no row matches the result is the empty string.
     */
    static String rows(ListView list, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(ids[0]) == null) continue;
            for (int id : ids) out.append(((TextView) row.findViewById(id)).getText()).append(' ');
            out.setCharAt(out.length() - 1, ';');
        }
        return out.toString();
    }

    /** Logs in and opens the first exam card's report (counting it). */
    TeacherStatisticsActivity report() throws Exception {
        // The card's report button counts the exam, and the cast expects the screen that land
        // hands back to be TeacherStatisticsActivity.
        HomeActivity home = HomeExamTest.login("teacher8", "abc123");
        RecyclerView exams = (RecyclerView) home.findViewById(R.id.exam_list);
        exams.getChildAt(0).findViewById(R.id.exam_report_tv).performClick();
        return (TeacherStatisticsActivity) ProgramStart.land(home);
    }

    @Test
    public void job66_showsTheClassErrorRatesOfObjectiveAndSubjectiveQuestions() throws Exception {
        TeacherStatisticsActivity stats = report();
        // nothing adds these fragments: they go into the report screen their code casts its host to
        stats.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FragmentErrorObjective(PaperType.NONE)).commitNow();
        // Each row holds question, key letter, error rate and number right, where rate = wrong
        // sheets / 3. For example, question 5 has two of three wrong: 66.7%, with 1 right.
        ProgramStart.land(stats);
        ListView objective = (ListView) stats.findViewById(R.id.error_rate_objective_lv);
        assertEquals("1 A 33.3% 2;2 B 0.0% 3;3 C 0.0% 3;4 D 33.3% 2;5 A 66.7% 1;", rows(objective,
                R.id.item_t_error_topic, R.id.item_t_error_answer, R.id.item_t_error_rate, R.id.item_t_error_right_number));
        // Tapping the error-rate title sorts by rate ascending: 2 and 3 at 0%, then 1 and 4 at
        // 33.3% in their earlier order, then 5.
        stats.findViewById(R.id.t_error_title_error_rate).performClick();
        ProgramStart.land(stats);
        assertEquals("2;3;1;4;5;", rows(objective, R.id.item_t_error_topic));

        // Position 5 is the fifth question because position 0 is the header. The detail screen
        // receives flag 1, the zero-based index 4 and the exam id, and since no question text was
        // uploaded it shows only the number and the key letter.
        objective.performItemClick(objective.getChildAt(5), 5, 5);   // question 5, below the list's header
        Activity opened = ProgramStart.land(stats);
        assertEquals(DetailOfQuestionActivity.class, opened.getClass());
        Intent detail = opened.getIntent();
        assertEquals(1, detail.getIntExtra("flag", 0));
        assertEquals(4, detail.getIntExtra("position", -1));
        assertEquals(exam.id, detail.getStringExtra("examinationId"));
        assertEquals("5、（该题目还没上传） 标准答案：A", ((TextView) opened.findViewById(R.id.question_text)).getText()
                + " " + ((TextView) opened.findViewById(R.id.question_standard_answer)).getText());
        // Going back from the detail screen must land on the same report instance.
        back(opened);
        assertEquals(stats, ProgramStart.land(opened));

        stats.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FragmentErrorSubjective()).commitNow();
        ProgramStart.land(stats);
        // One row per subjective topic: range 6~6, name, 10 points, average (10+6+4)/3 = 6.67,
        // highest 10, lowest 4.
        assertEquals("6~6 解答题 10 6.67 10 4;", rows((ListView) stats.findViewById(R.id.error_rate_subjective_lv),
                R.id.error_subjective_no, R.id.error_subjective_name, R.id.error_subjective_standard_score,
                R.id.error_subjective_avg_score, R.id.error_subjective_max_score, R.id.error_subjective_min_score));
    }

    @Test
    public void job67_picksClassesWithTheirStudentsButNotTwoOfOneName() throws Exception {
        // The three classes list in creation order; the second 初三(1)班 holds only 钱七.
        server.store().addClass(teacher, "初三(2)班", "赵六");
        server.store().addClass(teacher, "初三(1)班", "钱七");   // a second class of the same name
        HomeExamTest.login("teacher8", "abc123");
        Activity picker = ProgramStart.land(Robolectric.buildActivity(ExamClassListActivity.class).setup().get());
        ListView list = (ListView) picker.findViewById(R.id.e_class_list);
        assertEquals("初三(1)班;初三(2)班;初三(1)班;", rows(list, R.id.item_e_class_name));
        // Row 1 is the first class, since row 0 is the header; checking it loads its three
        // students, shown as 3人.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ProgramStart.land(picker);
        assertEquals("3人", ((TextView) list.getChildAt(1).findViewById(R.id.item_e_class_count)).getText().toString());
        // Row 3 is the class that repeats a checked name, so it is refused with a prompt and the
        // result holds only one checked class.
        list.performItemClick(list.getChildAt(3), 3, 3);
        ProgramStart.land(picker);
        assertEquals("初三(1)班已存在", prompt());

        // Confirming returns RESULT_OK with the whole list under CLASS_LIST. Each entry is a map
        // whose isChecked flag separates picked from unpicked and whose class value carries the
        // students loaded on checking.
        tap(picker, R.id.header_sure);
        @SuppressWarnings("unchecked")
        ArrayList<Map<String, Object>> back = (ArrayList<Map<String, Object>>)
                shadowOf(picker).getResultIntent().getSerializableExtra("CLASS_LIST");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        StringBuilder picked = new StringBuilder();
        for (Map<String, Object> m : back) {
            if ((Boolean) m.get("isChecked")) {
                ClassManage k = (ClassManage) m.get("class");
                picked.append(k.getName()).append(' ').append(k.getStudents().size());
            }
        }
        assertEquals("初三(1)班 3", picked.toString());
    }

    @Test
    public void job67_findsATeacherBySearchButNotAStudent() throws Exception {
        // teacher6 is shared with teacher8, so it is the one recent teacher. teacher7 is not
        // shared and must be found by search. student7 also matches the search text 7 but holds
        // only the student role.
        Store.Account shared = server.store().addAccount("teacher6", "13800000006", Store.md5("abc123"), "吴老师",
                Arrays.asList(Store.TEACHER), Store.TEACHER);
        teacher.sharedTeacherIds.add(shared.id);
        server.store().addAccount("teacher7", "13800000007", Store.md5("abc123"), "郑老师",
                Arrays.asList(Store.TEACHER), Store.TEACHER);
        account("student7", "13800000017", "abc123", Store.STUDENT, Store.STUDENT);
        HomeExamTest.login("teacher8", "abc123");
        Activity teachers = ProgramStart.land(Robolectric.buildActivity(ExamTeacherListActivity.class).setup().get());
        ListView list = (ListView) teachers.findViewById(R.id.recently_teacher_lv);
        assertEquals("teacher6;", rows(list, R.id.item_teacher_name));   // the teachers I shared exams with

        // With an empty box, a search only toasts; after 7 is typed, the tap opens the search
        // screen.
        tap(teachers, R.id.search_go);
        assertEquals("请输入邮箱/用户名", ShadowToast.getTextOfLatestToast());
        type(teachers, R.id.search_user_name, "7");
        Activity found = tap(teachers, R.id.search_go);
        assertEquals(ExaminationSearchActivity.class, found.getClass());
        ListView users = (ListView) found.findViewById(R.id.data_view);
        assertEquals("郑老师;student7;", rows(users, R.id.item_e_search_nickname));   // teachers first
        // Picking the student only toasts and stays on the results. Picking the teacher returns to
        // the picker, appends teacher7 to the recent list and counts it as the one selection in
        // the confirm button.
        users.performItemClick(users.getChildAt(2), 2, 2);
        assertEquals("该用户还未激活为老师身份!", ShadowToast.getTextOfLatestToast());
        users.performItemClick(users.getChildAt(1), 1, 1);
        assertEquals(teachers, ProgramStart.land(found));
        assertEquals("teacher6;teacher7;", rows(list, R.id.item_teacher_name));
        assertEquals("确认(1)", ((TextView) teachers.findViewById(R.id.header_sure)).getText().toString());
    }

    /**
     * Joins each laid-out cell's question number and answer letter as "n X;"; unlike rows, it
     * expects every child to hold both views.
     */
    static String cells(android.widget.GridView grid) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            out.append(((TextView) grid.getChildAt(i).findViewById(R.id.e_standard_xuhao)).getText()).append(' ')
                    .append(((TextView) grid.getChildAt(i).findViewById(R.id.e_standard_answer)).getText()).append(';');
        }
        return out.toString();
    }

    @Test
    public void job67_changesAStudentsObjectiveAnswersOnTheGrid() throws Exception {
        HomeExamTest.login("teacher8", "abc123");
        // nothing starts it: its one extra is the older marking screen, holding the student and the
        // exam's topics as its reading tab loaded them (here from the stored exam)
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Shaped like the marking screen's student JSON: 李四's name, number and stored answer
        // object, whose objective answers 1,2,4,1,2 read A B C A B.
        JsonObject row = new JsonObject();
        row.addProperty("name", "李四");
        row.addProperty("number", class1.students.get(1).number);
        row.add("answer", exam.answers.get(class1.students.get(1).id).get("answer"));
        // Only built, not set up, because the answer screen uses just its reading fragment's
        // student and topics.
        EMenuActivity menu = Robolectric.buildActivity(EMenuActivity.class).get();
        menu.mFragmentReadPaper = new FragmentReadPaper();
        menu.mFragmentReadPaper.mStudent = gson.fromJson(row, com.lanrimex.yeah100.entity.marking.Student.class);
        menu.mFragmentReadPaper.mTopics = gson.fromJson(exam.topics,
                new com.google.gson.reflect.TypeToken<ArrayList<com.lanrimex.yeah100.entity.marking.Topic>>() {}.getType());
        Intent open = new Intent().putExtra("mEMenuActivity", menu);
        Activity answers = ProgramStart.land(Robolectric.buildActivity(EStudentAnswerActivity.class, open).setup().get());
        assertEquals("李四", ((TextView) answers.findViewById(R.id.header_title)).getText().toString());
        android.widget.GridView grid = (android.widget.GridView) answers.findViewById(R.id.e_student_gv);
        assertEquals("1 A;2 B;3 C;4 A;5 B;", cells(grid));   // the objective questions only

        // Child 3 is question 4, whose dialog shows its current answer, A. Option index 3 is D,
        // and choosing it moves the dialog on to question 5, so the latest dialog is dismissed
        // before the grid is read again.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("第4题(单选)：当前答案  A", ((TextView) d.findViewById(R.id.title_tv)).getText().toString());
        android.widget.ListView options = (android.widget.ListView) d.findViewById(R.id.single_lv);
        options.performItemClick(null, 3, 3);                  // D, and on to question 5
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        ProgramStart.land(answers);
        assertEquals("1 A;2 B;3 C;4 D;5 B;", cells(grid));
    }
}
