/*
 * Exercises the notebook tab of FragmentTabActivity, which is a student's mistake notebook or a
 * teacher's question library, and TopicListActivity's question list, all against the in-process
 * Store. Before each test one counted exam is stored, with five single-choice questions, a key and
 * three answer sheets. Each test reaches a screen by logging in with OldEntryTest.home and then
 * either selects tab 2 or starts TopicListActivity with topicList. Lists are read back as strings
 * by rows, numbers, notebook and popupRows, so a whole list state is checked with one
 * assertEquals. Collected questions are kept in the account's id sets as examId_number strings,
 * which collected writes directly in the same form the app uses.
 */
package com.lanrimex.yeah100.act.notebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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
import com.lanrimex.yeah100.act.menu.FragmentTabActivity;
import com.lanrimex.yeah100.entity.Examination;
import com.lanrimex.yeah100.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 43 and 64: the mistake notebook (student) and question library (teacher) of the older tab
 * screen, and an exam's question list (TopicListActivity), against the in-process server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class NotebookTest extends ScreenTest {

    /**
     * The teacher owns the class and the exam; the student account is linked to the class's first
     * pupil through userId.
     */
    Store.Account teacher, student;
    Store.Clazz class1;
    Store.Exam exam;

    /** A counted exam of 5 single-choice questions (key A B C D A); student1 is 张三 of its class. */
    @Before
    public void addExam() {
        teacher = server.store().addAccount("teacher8", "13800000008", Store.md5("abc123"), "冯老师",
                Arrays.asList(Store.TEACHER), Store.TEACHER);
        student = account("student1", "13800000002", "secret2", Store.STUDENT, Store.STUDENT);
        class1 = server.store().addClass(teacher, "初三(1)班", "张三", "李四", "王五");
        class1.students.get(0).userId = student.id;
        exam = MarkingSetupTest.storedExam(server.store(), teacher, class1, "期末考试", "2026-12-10 00:00:00");
        exam.topics.add(MarkingSetupTest.topic("选择题", 1, 1, 5, 2f));
        // Answers are bit values read as letters, 1 for A, 2 for B, 4 for C, 8 for D, as the
        // notebook rows show: 1,2,4,8,1 is the key A B C D A.
        JsonObject key = new JsonObject();
        key.addProperty("type", "N");
        key.addProperty("content", "1,2,4,8,1");
        exam.standardAnswers.add(key);
        sheet(0, "2,2,4,8,2");   // 张三: wrong on 1 and 5
        // The second pupil answers A on question 4 (key D) and B on question 5 (key A); the third
        // pupil matches the key throughout.
        sheet(1, "1,2,4,1,2");   // 李四
        sheet(2, "1,2,4,8,1");   // 王五
    }

    void sheet(int student, String objectAnswers) {
        JsonObject answer = new JsonObject();
        answer.addProperty("objectAnswers", objectAnswers);
        answer.addProperty("paperType", "N");
        JsonObject s = new JsonObject();
        s.addProperty("status", "I");
        s.add("answer", answer);
        exam.answers.put(class1.students.get(student).id, s);
    }

    /** The texts of a row view in a list, by id, for every row that has that view. */
    static String rows(ListView list, int... ids) {
        // Only rows currently laid out as children are read, which is why the class runs on a tall
        // screen: rows below the screen would be left out.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows without the first id, such as header or footer rows, are skipped; a row that
            // has the first id but lacks a later one throws.
            if (row.findViewById(ids[0]) == null) continue;
            for (int id : ids) out.append(((TextView) row.findViewById(id)).getText()).append(' ');
            // Turns the trailing space into the row separator: texts 5、null and 你的答案:B give
            // "5、null 你的答案:B;".
            out.setCharAt(out.length() - 1, ';');
        }
        return out.toString();
    }

    @Test
    public void job43_anEmptyNotebookSaysSo() throws Exception {
        FragmentTabActivity tabs = OldEntryTest.home("student1", "secret2");
        tap(tabs, R.id.main_menu_error);
        assertEquals("该功能暂未开放，敬请期待！", ShadowToast.getTextOfLatestToast());
        tabs.setTabSelection(2);   // the code's own call: no tap reaches it
        ProgramStart.land(tabs);
        // With nothing collected, opening the notebook only shows this toast.
        assertEquals("您还没有收藏题目!", ShadowToast.getTextOfLatestToast());
    }

    /** Opens an exam's question list as Android would: nothing in the code starts it (its caller, the old exam tab, is gone). */
    static Activity topicList(Activity from, Store.Exam exam) throws InterruptedException {
        // The exam is handed over as the Examination that Gson parses from the stored exam's JSON
        // data, under the extra key TopicListActivity reads.
        Intent open = new Intent(from, TopicListActivity.class)
                .putExtra("FragmentExam.examination", new Gson().fromJson(exam.data, Examination.class));
        // setup runs the activity through create, start and resume, and land then lets its
        // question request complete.
        return ProgramStart.land(Robolectric.buildActivity(TopicListActivity.class, open).setup().get());
    }

    /** Taps the row of this question number in TopicListActivity's list. */
    static void tapQuestion(Activity list, int no) throws InterruptedException {
        ListView lv = (ListView) list.findViewById(R.id.topic_list_lv);
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            TextView t = (TextView) row.findViewById(R.id.item_question_text);
            // Matching the number followed by 、 keeps 1 from matching 10 or later; the click goes
            // to the row's overlay view, not the row.
            if (t != null && t.getText().toString().startsWith(no + "、")) row.findViewById(R.id.item_onclick).performClick();
        }
        ProgramStart.land(list);
    }

    static String numbers(Activity list) {
        // Questions have no uploaded text, so each row reads "n、" plus a placeholder; stripping it
        // leaves "1;2;3;4;5;".
        return rows((ListView) list.findViewById(R.id.topic_list_lv), R.id.item_question_text)
                .replace("、（该题目还没上传）", "");
    }

    @Test
    public void job64_searchesSortsAndCollectsAnExamsQuestionsIntoTheNotebook() throws Exception {
        FragmentTabActivity tabs = OldEntryTest.home("student1", "secret2");
        Activity list = topicList(tabs, exam);
        assertEquals("1;2;3;4;5;", numbers(list));

        tap(list, R.id.header_search);
        type(list, R.id.search, "3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // the frame lays the list out before drawing it
        ProgramStart.land(list);
        assertEquals("3;", numbers(list));
        tap(list, R.id.header_search);                       // closes the search: all again
        tap(list, R.id.failure_rate_sort);                   // class error rate, lowest first
        // Wrong answers per question: 1 has one (first pupil), 2 and 3 none, 4 one (second pupil),
        // 5 two; lowest first gives 2, 3, then 1 and 4, then 5.
        assertEquals("2;3;1;4;5;", numbers(list));
        tap(list, R.id.failure_topic_sort);                  // my wrong ones (1, 5) last
        // This student got 1 and 5 wrong, so they move to the end and 2, 3, 4 keep their order:
        // 2;3;4;1;5;.
        assertEquals("2;3;4;1;5;", numbers(list));

        // Outside edit mode nothing is selected, so collecting only shows a toast.
        tap(list, R.id.topic_list_add_error);
        assertEquals("未选择要收藏的题目", ShadowToast.getTextOfLatestToast());
        tap(list, R.id.topic_list_edit);
        tapQuestion(list, 1);
        tapQuestion(list, 5);
        // Two selected questions show in the all counter, and the button is labelled as adding to
        // the mistake notebook for a student.
        assertEquals("全部(2)", ((TextView) list.findViewById(R.id.topic_all_tv)).getText().toString());
        assertEquals("加入错题本", ((TextView) list.findViewById(R.id.topic_list_add_error)).getText().toString());
        tap(list, R.id.topic_list_add_error);
        assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
        // Collecting writes examId_number ids into the student's mistake set in the store.
        assertEquals(Arrays.asList(exam.id + "_1", exam.id + "_5"), new ArrayList<>(student.mistakeQuestionIds));
        tapQuestion(list, 1);                                // collected: no longer selectable
        assertEquals("该题目已收藏！", ShadowToast.getTextOfLatestToast());
    }

    /** Puts these questions of the exam into the account's notebook (or library), as collecting does. */
    static void collected(java.util.Set<String> book, Store.Exam e, int... numbers) {
        // Writes ids in the examId_number form that collecting produces, so a test can start with
        // questions already in a book.
        for (int no : numbers) book.add(e.id + "_" + no);
    }

    static String notebook(FragmentTabActivity tabs) {
        // Each row reads as question text, the student's answer and the key.
        return rows((ListView) tabs.findViewById(R.id.error_lv), R.id.item_question_text, R.id.question_student_answer,
                R.id.question_standard_answer);
    }

    /** Taps a row of the latest popup's list. */
    static void choose(Activity screen, int position) throws InterruptedException {
        // Reads the most recent popup window Robolectric recorded and clicks the row at this
        // position among its laid-out children.
        ListView l = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pupop_search_lv);
        l.performItemClick(l.getChildAt(position), position, position);
        ProgramStart.land(screen);
    }

    static String popupRows() {
        ListView l = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pupop_search_lv);
        StringBuilder out = new StringBuilder();
        // Rows are built from the adapter instead of read from children, so every entry counts,
        // even one not laid out; each row's first child is its text.
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            View row = l.getAdapter().getView(i, null, l);
            out.append(((TextView) ((ViewGroup) row).getChildAt(0)).getText()).append(';');
        }
        return out.toString();
    }

    @Test
    public void job43_filtersTheNotebookByBookTagAndFriend() throws Exception {
        // The physics exam shares the class and copies the main exam's first key entry and all its
        // sheets, so its single question 1 has key A and this student's answer B.
        Store.Exam physics = MarkingSetupTest.storedExam(server.store(), teacher, class1, "物理小测", "2026-12-11 00:00:00");
        physics.data.addProperty("subject", "物理");
        physics.topics.add(MarkingSetupTest.topic("判断题", 1, 1, 1, 2f));
        physics.standardAnswers.add(exam.standardAnswers.get(0));
        physics.answers.putAll(exam.answers);
        collected(student.mistakeQuestionIds, exam, 1, 5);
        collected(student.mistakeQuestionIds, physics, 1);
        // The friend is linked to the class's second pupil, and the friendship is entered on both
        // accounts with value 0.
        Store.Account friend = account("student2", "13800000003", "secret3", Store.STUDENT, Store.STUDENT);
        friend.nickName = "小李";
        class1.students.get(1).userId = friend.id;
        student.friends.put(friend.id, "0");
        friend.friends.put(student.id, "0");
        collected(friend.mistakeQuestionIds, exam, 4);

        FragmentTabActivity tabs = OldEntryTest.home("student1", "secret2");
        tabs.setTabSelection(2);   // the code's own call: the tab's tap only says it is not open
        ProgramStart.land(tabs);
        // Three rows: questions 1 and 5 of the maths exam, then question 1 of the physics exam.
        assertEquals("1、null 你的答案:B 正确答案:A;5、null 你的答案:B 正确答案:A;1、null 你的答案:B 正确答案:A;",
                notebook(tabs));

        tap(tabs, R.id.select_subject);
        assertEquals("所有;数学;物理;", popupRows());
        choose(tabs, 2);
        assertEquals("物理", ((TextView) tabs.findViewById(R.id.select_subject)).getText().toString());
        // The adapter count includes two rows that are not questions, so one physics question is
        // left after the filter.
        assertEquals(1, ((ListView) tabs.findViewById(R.id.error_lv)).getAdapter().getCount() - 2);
        tap(tabs, R.id.select_subject);
        choose(tabs, 0);                                      // 所有 again

        tap(tabs, R.id.header_search);                        // the side menu: the books' tags (their topics)
        // The side menu lists the tags of the collected questions' topics, one for each distinct
        // topic.
        ListView tags = (ListView) tabs.mFragmentError.mSlidingMenu.findViewById(R.id.error_sideslip_lv);
        assertEquals("选择题;判断题;", rows(tags, R.id.item_pupop_class_name));
        tags.performItemClick(tags.getChildAt(0), 0, 0);       // 选择题: not the physics question
        tabs.mFragmentError.mSlidingMenu.findViewById(R.id.sure).performClick();
        ProgramStart.land(tabs);
        assertEquals("1、null 你的答案:B 正确答案:A;5、null 你的答案:B 正确答案:A;", notebook(tabs));
        // a tap on the first row's edge (outside the question's overlay) opens the first question
        ListView book = (ListView) tabs.findViewById(R.id.error_lv);
        // The first question row comes after the header rows, so its position is the header count.
        int first = book.getHeaderViewsCount();
        book.performItemClick(book.getChildAt(first), first, first);
        // Clicking outside the overlay opens the question screen at position 0 of the filtered
        // list.
        assertEquals(0, shadowOf(tabs).getNextStartedActivity().getIntExtra("position", -1));

        tap(tabs, R.id.header_search);
        tabs.mFragmentError.mSlidingMenu.findViewById(R.id.error_sideslip_friend).performClick();
        ProgramStart.land(tabs);
        // The friend popup lists a no-friend entry first, then each friend by nickname.
        assertEquals("未选择;小李;", popupRows());
        choose(tabs, 1);
        tabs.mFragmentError.mSlidingMenu.findViewById(R.id.firend_sure).performClick();
        ProgramStart.land(tabs);
        assertEquals("4、null 你的答案:A 正确答案:D;", notebook(tabs));   // the friend's (still 选择题), with his answer
        // The edit button is hidden while a friend's book is shown.
        assertEquals(View.GONE, tabs.findViewById(R.id.edit).getVisibility());

        ListView list = (ListView) tabs.findViewById(R.id.error_lv);
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.item_onclick).performClick();
        Intent detail = shadowOf(tabs).getNextStartedActivity();   // the question's detail, with the friend's id
        assertEquals(DetailOfQuestionActivity.class.getName(), detail.getComponent().getClassName());
        // Opened from a friend's book, the detail screen gets flag 3 and the friend's id.
        assertEquals(3, detail.getIntExtra("flag", 0));
        assertEquals(friend.id, detail.getStringExtra("friendId"));
    }

    @Test
    public void job43_deletesCheckedQuestionsInEditMode() throws Exception {
        collected(student.mistakeQuestionIds, exam, 1, 5);
        FragmentTabActivity tabs = OldEntryTest.home("student1", "secret2");
        tabs.setTabSelection(2);
        ProgramStart.land(tabs);
        tap(tabs, R.id.edit);
        // In edit mode with nothing checked, deleting only shows a toast.
        tap(tabs, R.id.error_edit_del);
        assertEquals("请选择要删除的题目", ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) tabs.findViewById(R.id.error_lv);
        // Checks the first question row, question 1, through its overlay view.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.item_onclick).performClick();
        tap(tabs, R.id.error_edit_del);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("5、null 你的答案:B 正确答案:A;", notebook(tabs));
        // Deleting removes that id from the student's mistake set in the store as well as from the
        // list.
        assertEquals(Arrays.asList(exam.id + "_5"), new ArrayList<>(student.mistakeQuestionIds));
    }

    @Test
    public void job64and43_aTeacherCollectsIntoTheQuestionLibraryAndBrowsesIt() throws Exception {
        FragmentTabActivity tabs = OldEntryTest.home("teacher8", "abc123");
        Activity list = topicList(tabs, exam);
        // A teacher has no answers of his own, so sorting by my wrong questions is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.failure_topic_sort).getVisibility());
        tap(list, R.id.topic_list_edit);
        tapQuestion(list, 5);
        assertEquals("加入题库", ((TextView) list.findViewById(R.id.topic_list_add_error)).getText().toString());
        tap(list, R.id.topic_list_add_error);
        assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
        // For a teacher, collecting fills the question library set instead of a mistake set.
        assertEquals(Arrays.asList(exam.id + "_5"), new ArrayList<>(teacher.questionLibIds));

        // Leaves the question list before opening the notebook tab, which for a teacher is titled
        // as the question library.
        back(list);
        ProgramStart.land(list);
        tabs.setTabSelection(2);
        ProgramStart.land(tabs);
        assertEquals("题库", ((TextView) tabs.findViewById(R.id.header_title)).getText().toString());
        ListView lib = (ListView) tabs.findViewById(R.id.error_lv);
        View row = lib.getChildAt(lib.getHeaderViewsCount());
        assertEquals("5、null 正确答案:A", ((TextView) row.findViewById(R.id.item_question_text)).getText() + " "
                + ((TextView) row.findViewById(R.id.question_standard_answer)).getText());
        // Library rows show the key but hide the student-answer column.
        assertEquals(View.GONE, row.findViewById(R.id.question_student_answer).getVisibility());
        assertEquals("数", ((TextView) row.findViewById(R.id.course_index_one)).getText().toString());
    }
}
