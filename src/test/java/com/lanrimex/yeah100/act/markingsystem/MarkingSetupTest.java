/*
 * Tests MarkingMenuActivity, the newer exam setup screen, reached from the home screen's floating
 * button or from a button on the first exam card. Setup gives one teacher two classes. Most tests
 * then seed an exam into the server's Store with storedExam, adding topic rows from topic() or
 * node(), and open it from the card. They check which tab opens, the validation errors and what
 * the screen writes back to the exam's data, topics, standardAnswers and teacherIds. Conflict
 * cases raise lastModifiedTime in the store so that the server refuses a save, then check the
 * stored value is unchanged.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.lanrimex.yeah100.ProgramStart;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ScreenTest;
import com.lanrimex.yeah100.act.menu.HomeActivity;
import com.lanrimex.yeah100.act.menu.HomeExamTest;
import com.lanrimex.yeah100.server.Store;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6–12 and 20: MarkingMenuActivity sets up an exam against the in-process server. */
@RunWith(RobolectricTestRunner.class)
public class MarkingSetupTest extends ScreenTest {

    /**
     * The account that owns the seeded exams and logs in for every test.
     */
    Store.Account teacher;
    Store.Clazz class1;

    @Before
    public void addTeacher() {
        teacher = server.store().addAccount("teacher5", "13800000005", Store.md5("abc123"), "周老师",
                Arrays.asList(Store.TEACHER), Store.TEACHER);
        // Three students in the first class and one in the second; job6 expects two class rows and
        // a count of "3" on the first.
        class1 = server.store().addClass(teacher, "初一(1)班", "张三", "李四", "王五");
        server.store().addClass(teacher, "初一(2)班", "赵六");
    }

    static String error(Activity screen, int tilId) {
        CharSequence e = ((TextInputLayout) screen.findViewById(tilId)).getError();
        // TextInputLayout returns null when no error is set, so assertNull can check that a field
        // passed validation.
        return e == null ? null : e.toString();
    }

    /** Logs in and taps the home screen's floating button. */
    Activity newExam() throws Exception {
        // Logs in through the home screen test's helper.
        Activity home = HomeExamTest.login("teacher5", "abc123");
        Activity marking = tap(home, R.id.home_fab_button);
        assertEquals(MarkingMenuActivity.class, marking.getClass());
        return marking;
    }

    /** An exam with its basic info, put into the store by the test's own call. */
    Store.Exam storedExam(String name, String date) {
        // Fills in this test's own store, teacher and class.
        return storedExam(server.store(), teacher, class1, name, date);
    }

    /**
     * Takes the store and accounts as arguments rather than this class's fields, so it works from
     * any test.
     */
    public static Store.Exam storedExam(Store store, Store.Account teacher, Store.Clazz class1, String name, String date) {
        Store.Exam e = store.newExam(teacher);
        e.data.addProperty("name", name);
        e.data.addProperty("date", date);
        e.data.addProperty("subject", "数学");
        // "N" for isAuto gives flat topic rows; job11 sets it to "Y" to get the topic tree.
        e.data.addProperty("isAuto", "N");
        e.data.addProperty("paperType", "N");
        // The sharer is shown by the teacher's nickName, not the user name.
        e.data.addProperty("sharer", teacher.nickName);
        e.data.addProperty("statisticTiggered", "N");
        com.google.gson.JsonObject k = new com.google.gson.JsonObject();
        // The class is referenced by the same id under both id and rosterClassId.
        k.addProperty("id", class1.id);
        k.addProperty("rosterClassId", class1.id);
        k.addProperty("name", class1.name);
        com.google.gson.JsonArray classes = new com.google.gson.JsonArray();
        classes.add(k);
        e.data.add("classes", classes);
        return e;
    }

    /** A topic row as FragmentTopicSetting uploads it. */
    public static com.google.gson.JsonObject topic(String name, int type, int begin, int end, float point) {
        com.google.gson.JsonObject t = new com.google.gson.JsonObject();
        t.addProperty("topicName", name);
        t.addProperty("topicType", type);
        t.addProperty("topicBegin", begin);
        t.addProperty("topicEnd", end);
        t.addProperty("topicPoint", point);
        // A part point of 0 means no score for a missing choice.
        t.addProperty("topicPartPoint", 0f);
        return t;
    }

    /** Logs in and taps a button of the first exam card on the home screen. */
    Activity card(int buttonId) throws Exception {
        HomeActivity home = HomeExamTest.login("teacher5", "abc123");
        RecyclerView exams = (RecyclerView) home.findViewById(R.id.exam_list);
        // Index 0 is the first card laid out; land returns the screen its button opened.
        exams.getChildAt(0).findViewById(buttonId).performClick();
        return ProgramStart.land(home);
    }

    @Test
    public void job6and8_createsAnExamWithItsClasses() throws Exception {
        Activity marking = newExam();
        type(marking, R.id.exam_name_et, "Physics 期中");   // a space is refused, an "s" is not
        tap(marking, R.id.exam_create_sure);
        // The space makes the name fail with the length message.
        assertEquals("考试名称在2~16字之间", error(marking, R.id.exam_name_til));
        type(marking, R.id.exam_name_et, "Physics期中");
        tap(marking, R.id.exam_create_sure);
        assertNull(error(marking, R.id.exam_name_til));
        // Once the name passes, its error clears and validation stops at the next field, the
        // subject.
        assertEquals("请选择考试科目", error(marking, R.id.exam_subject_til));

        marking.findViewById(R.id.exam_subject_et).performClick();
        ListPopupWindow subjects = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        subjects.performItemClick(1);
        String subject = ((TextView) marking.findViewById(R.id.exam_subject_et)).getText().toString();
        // Keeps the text of subject item 1 to compare with what the server saved.
        assertEquals(marking.getResources().getStringArray(R.array.subjects)[1], subject);

        marking.findViewById(R.id.exam_time_et).performClick();
        // land attaches the picker fragment before it is looked up by its tag.
        ProgramStart.land(marking);
        DatePickerDialog picker = (DatePickerDialog) marking.getFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        ProgramStart.land(marking);

        Activity classes = tap(marking, R.id.exam_classes_et);
        assertEquals(ClassExamActivity.class, classes.getClass());
        RecyclerView list = (RecyclerView) classes.findViewById(R.id.teacher_share_list);
        assertEquals(2, list.getChildCount());
        // The first row's count is the first class's three students.
        assertEquals("3", ((TextView) list.getChildAt(0).findViewById(R.id.class_count_tv)).getText().toString());
        list.getChildAt(0).findViewById(R.id.teacher_check_rb).performClick();
        back(classes);
        // Back from the class picker lands exactly on the same form.
        assertEquals(marking, ProgramStart.land(classes));
        assertEquals("初一(1)班", ((TextView) marking.findViewById(R.id.exam_classes_et)).getText().toString());

        tap(marking, R.id.exam_create_sure);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        Store.Exam exam = server.store().exams().get(0);
        assertEquals("Physics期中", exam.data.get("name").getAsString());
        assertEquals(subject, exam.data.get("subject").getAsString());
        // The saved date is today's date as yyyy-MM-dd followed by " 00:00:00", the form the
        // server stores.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + " 00:00:00",
                exam.data.get("date").getAsString());   // the picker opens on today
        JsonElement examClasses = exam.data.get("classes");
        // Only the one checked class is saved with the exam.
        assertEquals(1, examClasses.getAsJsonArray().size());
    }

    @Test
    public void job7_editsTheBasicInfoUnlessChangedMeanwhile() throws Exception {
        Store.Exam exam = storedExam("月考", "2026-11-20 00:00:00");
        Activity marking = card(R.id.exam_edit_tv);
        assertEquals(MarkingMenuActivity.class, marking.getClass());
        // The edit button opens the same screen, filled with the stored name.
        assertEquals("月考", ((TextView) marking.findViewById(R.id.exam_name_et)).getText().toString());

        type(marking, R.id.exam_name_et, "十一月月考");
        tap(marking, R.id.exam_create_sure);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("十一月月考", exam.data.get("name").getAsString());

        exam.data.addProperty("lastModifiedTime", exam.data.get("lastModifiedTime").getAsLong() + 1000);   // another teacher saved
        type(marking, R.id.exam_name_et, "期中");
        tap(marking, R.id.exam_create_sure);
        // After the conflict, the toast shows and the stored name keeps the earlier saved value.
        assertEquals(marking.getString(R.string.readcard_07018_777777E), ShadowToast.getTextOfLatestToast());
        assertEquals("十一月月考", exam.data.get("name").getAsString());
    }

    @Test
    public void job20_marksFromTheStepTheExamHasReached() throws Exception {
        Store.Exam exam = storedExam("周测", "2026-11-20 00:00:00");
        exam.topics.add(topic("选择题", 1, 1, 5, 2f));
        MarkingMenuActivity marking = (MarkingMenuActivity) card(R.id.exam_marking_tv);
        // With topics but no key, the marking button opens on page 2.
        assertEquals(2, ((android.support.v4.view.ViewPager) marking.findViewById(R.id.viewpager_marking)).getCurrentItem());
    }

    @Test
    public void job10_addsAndDeletesTopicRows() throws Exception {
        Store.Exam exam = storedExam("周测", "2026-11-20 00:00:00");
        Activity marking = card(R.id.exam_marking_tv);   // no topics yet: opens on tab 1
        // No earlier exam exists, so copying topics shows a toast and adds nothing.
        tap(marking, R.id.btn_getpreExam);
        assertEquals("找不到上一次考试", ShadowToast.getTextOfLatestToast());

        tap(marking, R.id.topic_add_tv);
        RecyclerView rows = (RecyclerView) marking.findViewById(R.id.item_topic_list);
        android.view.View row = rows.getChildAt(0);
        ((TextView) row.findViewById(R.id.topic_name_et)).setText("选择题");
        ((TextView) row.findViewById(R.id.topic_number_et)).setText("1-10");
        row.findViewById(R.id.topic_type_et).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(1);
        ((TextView) row.findViewById(R.id.topic_score_et)).setText("2");
        ((TextView) row.findViewById(R.id.topic_lack_score_et)).setText("2");
        row.findViewById(R.id.topic_complete_bt).performClick();
        // A missing-choice score of 2 equal to the question score of 2 is refused on the row, and
        // nothing is saved.
        assertEquals("缺选分值不能大于或等于每题分值",
                ((TextInputLayout) row.findViewById(R.id.topic_lack_score_til)).getError().toString());
        ((TextView) row.findViewById(R.id.topic_lack_score_et)).setText("1");
        row.findViewById(R.id.topic_complete_bt).performClick();
        ProgramStart.land(marking);
        assertEquals(1, exam.topics.size());
        com.google.gson.JsonObject saved = exam.topics.get(0).getAsJsonObject();
        // Type popup item 1 is saved as topicType 2, and its "1-10" range gives topicEnd 10.
        assertEquals(2, saved.get("topicType").getAsInt());
        assertEquals(10, saved.get("topicEnd").getAsInt());
        // The missing-choice score of 1 is saved as topicPartPoint.
        assertEquals(1f, saved.get("topicPartPoint").getAsFloat(), 0f);

        // a single-choice row: its missing-choice score stays hidden, at 0
        tap(marking, R.id.topic_add_tv);
        // Scrolling and landing make the new second row laid out, so its view holder can be
        // fetched.
        rows.scrollToPosition(1);
        ProgramStart.land(marking);
        row = rows.findViewHolderForAdapterPosition(1).itemView;
        ((TextView) row.findViewById(R.id.topic_name_et)).setText("判断题");
        ((TextView) row.findViewById(R.id.topic_number_et)).setText("11-15");
        row.findViewById(R.id.topic_type_et).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(0);
        ((TextView) row.findViewById(R.id.topic_score_et)).setText("1");
        row.findViewById(R.id.topic_complete_bt).performClick();
        ProgramStart.land(marking);
        assertEquals(2, exam.topics.size());
        // Type popup item 0 is saved as topicType 1.
        assertEquals(1, exam.topics.get(1).getAsJsonObject().get("topicType").getAsInt());

        // Deleting the first row removes it from the server as well.
        rows.getChildAt(0).findViewById(R.id.topic_delete_ll).performClick();
        ProgramStart.land(marking);
        assertEquals(1, exam.topics.size());
    }

    /** Taps this option in the open answer dialog (SingleAnswerDialog). */
    static void choose(int option) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView options = (android.widget.ListView) d.findViewById(R.id.single_lv);
        // No row view is passed; the option index serves as both position and id.
        options.performItemClick(null, option, option);
    }

    @Test
    public void job12_entersTheKeyByHandAndRefusesAnEmptyAnswer() throws Exception {
        Store.Exam exam = storedExam("周测", "2026-11-20 00:00:00");
        exam.topics.add(topic("选择题", 1, 1, 3, 2f));
        Activity marking = card(R.id.exam_marking_tv);   // topics, no key: opens on tab 2
        tap(marking, R.id.standard_upload_sure);
        assertEquals("答案没有修改", ShadowToast.getTextOfLatestToast());

        android.widget.GridView grid = (android.widget.GridView) marking.findViewById(R.id.standard_answer_gl);
        // Clicking grid cell 0 opens the answer dialog for question 1.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        choose(1);                                        // 1: B, and on to question 2
        choose(0);                                        // 2: A, and on to question 3
        // Closing the dialog after question 2 leaves question 3 blank.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        tap(marking, R.id.standard_upload_sure);
        // The blank is named in the toast and nothing is uploaded.
        assertEquals("第3题不能为空!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, exam.standardAnswers.size());

        // Cell 2 is question 3.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        choose(2);                                        // 3: C
        long saved = exam.data.get("lastModifiedTime").getAsLong();
        exam.data.addProperty("lastModifiedTime", saved + 1000);   // the server refuses the upload
        tap(marking, R.id.standard_upload_sure);
        assertEquals("当前数据已被更改，请刷新后操作", ShadowToast.getTextOfLatestToast());
        exam.data.addProperty("lastModifiedTime", saved);          // and takes the same edits on a retry
        tap(marking, R.id.standard_upload_sure);
        assertEquals("上传标准答案成功", ShadowToast.getTextOfLatestToast());
        // B, A, C as the reader codes them (A=1, B=2, C=4)
        assertEquals("2,1,4", exam.standardAnswers.get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void job9_sharesTheExamWithATeacherFoundBySearch() throws Exception {
        Store.Account other = server.store().addAccount("teacher6", "13800000006", Store.md5("abc123"), "吴老师",
                Arrays.asList(Store.TEACHER), Store.TEACHER);
        // The student also matches "6", so the single result below shows that the search lists
        // teachers only.
        account("student6", "13800000016", "abc123", Store.STUDENT, Store.STUDENT);
        Store.Exam exam = storedExam("月考", "2026-11-20 00:00:00");
        Activity marking = card(R.id.exam_edit_tv);
        Activity share = tap(marking, R.id.exam_teacher_et);
        assertEquals(TeacherShareActivity.class, share.getClass());

        android.view.ViewGroup search = (android.view.ViewGroup) share.findViewById(R.id.teacher_share_searchView);
        // The search view's first child is its text field.
        TextView query = (TextView) search.getChildAt(0);
        query.setText("6");
        // The IME search action submits the query, which opens TeacherSearchActivity.
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        Activity found = ProgramStart.land(share);
        assertEquals(TeacherSearchActivity.class, found.getClass());
        RecyclerView list = (RecyclerView) found.findViewById(R.id.teacher_share_list);
        assertEquals(1, list.getChildCount());   // teachers only
        list.getChildAt(0).findViewById(R.id.teacher_check_rb).performClick();
        back(found);
        assertEquals(share, ProgramStart.land(found));
        back(share);
        assertEquals(marking, ProgramStart.land(share));
        // The chosen teacher is shown on the form by user name.
        assertEquals("teacher6", ((TextView) marking.findViewById(R.id.exam_teacher_et)).getText().toString());
        // leaving with the added teacher unsaved asks first
        back(marking);
        assertEquals("基础信息未保存，是否要继续退出？", message(dialog()));
        // The negative button stays on the screen, so the teacher can be saved.
        answer(marking, android.content.DialogInterface.BUTTON_NEGATIVE);

        tap(marking, R.id.exam_create_sure);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // teacherIds holds only the added teacher, not the creator.
        assertEquals(Arrays.asList(other.id), new java.util.ArrayList<>(exam.teacherIds));

        share = tap(marking, R.id.exam_teacher_et);   // the creator may take a teacher off again
        list = (RecyclerView) share.findViewById(R.id.teacher_share_list);
        // Unchecking the only listed teacher takes them off when saved.
        list.getChildAt(0).findViewById(R.id.teacher_check_rb).performClick();
        back(share);
        ProgramStart.land(share);
        tap(marking, R.id.exam_create_sure);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, exam.teacherIds.size());
    }

    static com.google.gson.JsonObject node(String id, String name, int begin, int end, int point) {
        com.google.gson.JsonObject t = new com.google.gson.JsonObject();
        t.addProperty("id", id);
        t.addProperty("topicName", name);
        t.addProperty("topicType", 1);
        t.addProperty("subTopicType", 1);
        t.addProperty("topicBegin", begin);
        t.addProperty("topicEnd", end);
        t.addProperty("topicPoint", point);
        t.addProperty("subPoint", point);
        // totalPoint is the point times the number of questions; node(..., 1, 4, 2) gives 2 × 4 =
        // 8.
        t.addProperty("totalPoint", point * (end - begin + 1));
        return t;
    }

    @Test
    public void job11_showsTheTopicTreeOfAnAutoGeneratedExam() throws Exception {
        Store.Exam exam = storedExam("组卷测验", "2026-11-20 00:00:00");
        // Turns on the tree view of topics and their sections.
        exam.data.addProperty("isAuto", "Y");
        exam.topics.add(node("t1", "选择题", 1, 4, 2));
        com.google.gson.JsonArray group = new com.google.gson.JsonArray();
        for (com.google.gson.JsonObject sub : new com.google.gson.JsonObject[] {
                node("s2", "第二节", 3, 4, 2), node("s1", "第一节", 1, 2, 2)}) {
            // topicId ties each section to the parent topic t1.
            sub.addProperty("topicId", "t1");
            group.add(sub);
        }
        exam.subTopics.add(group);
        Activity marking = card(R.id.exam_edit_tv);
        ((android.support.v4.view.ViewPager) marking.findViewById(R.id.viewpager_marking)).setCurrentItem(1);
        ProgramStart.land(marking);

        android.widget.ListView tree = (android.widget.ListView) marking.findViewById(R.id.item_topic_list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < tree.getChildCount(); i++) {
            // Each row becomes "name range;", so the whole tree is compared in one string.
            rows.append(((TextView) tree.getChildAt(i).findViewById(R.id.topic_name_titletopic_name_title)).getText())
                    .append(' ').append(((TextView) tree.getChildAt(i).findViewById(R.id.topic_number_tv)).getText()).append(';');
        }
        // The sections are listed first section first after their parent, not in the order they
        // were given.
        assertEquals("选择题 1-4;第一节 1-2;第二节 3-4;", rows.toString());
    }

    @Test
    public void job10_copiesTheTopicsOfThePreviousExam() throws Exception {
        // An earlier exam of the same teacher holds one fill-in topic (type 3, questions 1-6).
        storedExam("上次周测", "2026-11-13 00:00:00").topics.add(topic("填空题", 3, 1, 6, 12f));
        Store.Exam exam = storedExam("周测", "2026-11-20 00:00:00");
        Activity marking = card(R.id.exam_marking_tv);
        tap(marking, R.id.btn_getpreExam);
        // Copying writes the earlier exam's topic into this exam on the server, and the list shows
        // it by name.
        assertEquals(1, exam.topics.size());
        RecyclerView rows = (RecyclerView) marking.findViewById(R.id.item_topic_list);
        assertEquals("填空题", ((TextView) rows.getChildAt(0).findViewById(R.id.topic_name_tv)).getText().toString());
    }
}
