/*
 * Robolectric tests that drive the exam question screens through their views against the test
 * server's Store. They cover listing and searching an exam's questions, adding photos to a
 * question, viewing and deleting questions, saving an analysis, favouriting a question under tags,
 * managing tags in the question bank, and uploading a newly photographed question under a chosen
 * number. Each test seeds the store directly and logs in as the teacher made in addExam. It then
 * taps views and lets ProgramStart.land settle the app and return the activity in front, before
 * checking toasts and the store's objects. The static helpers take the screen they act on as an
 * argument.
 */
package com.lanrimex.yeah100.act.questionlib;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 22–26: an exam's questions, comments, favourites and the question bank's tags. */
@RunWith(RobolectricTestRunner.class)
public class QuestionBankTest extends ScreenTest {

    /**
     * The teacher account that addExam creates and that every test logs in as, with user name
     * teacher9 and password abc123.
     */
    Store.Account teacher;
    /**
     * The exam that the tests add questions to; it starts with one topic, and job22 adds a second.
     */
    Store.Exam exam;

    /**
     * Runs before each test, so every test starts with this teacher, one class and one exam whose
     * only topic is 选择题.
     */
    @Before
    public void addExam() {
        teacher = server.store().addAccount("teacher9", "13800000009", Store.md5("abc123"), "褚老师",
                Arrays.asList(Store.TEACHER), Store.TEACHER);
        Store.Clazz clazz = server.store().addClass(teacher, "高一(2)班", "张三");
        exam = MarkingSetupTest.storedExam(server.store(), teacher, clazz, "月考", "2026-12-05 00:00:00");
        // job22 expects this topic to offer the numbers 1 to 5, one cell each, in the upload
        // screen's picker.
        exam.topics.add(MarkingSetupTest.topic("选择题", 1, 1, 5, 2f));
        // Read access to external storage lets the app open the photo that pickAndCrop writes
        // there.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Builds real JPEG bytes for a 30 by 20 picture filled with one colour, at quality 90; these
     * bytes serve as the store's question images and as the gallery's photo.
     */
    static byte[] jpeg(int color) {
        Bitmap b = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Logs in and taps the first exam card's 题目. */
    Activity questions() throws Exception {
        HomeActivity home = HomeExamTest.login("teacher9", "abc123");
        RecyclerView exams = (RecyclerView) home.findViewById(R.id.exam_list);
        // The first card is the only exam, since addExam stores just one.
        exams.getChildAt(0).findViewById(R.id.exam_question_tv).performClick();
        // land lets pending work finish and returns the activity now in front, which must be the
        // question list.
        Activity list = ProgramStart.land(home);
        assertEquals(QuestionListActivity.class, list.getClass());
        return list;
    }

    static RecyclerView rows(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.question_list);
    }

    /**
     * Joins each laid-out row's question number, each followed by ';'. A single row numbered 3
     * gives "3;", and an empty list gives "".
     */
    static String numbers(Activity screen) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows(screen).getChildCount(); i++) {
            sb.append(((TextView) rows(screen).getChildAt(i).findViewById(R.id.question_number_tv)).getText()).append(';');
        }
        return sb.toString();
    }

    /** Taps a toolbar menu item, as its OnMenuItemClickListener receives it. */
    static Activity menu(Activity screen, int toolbarId, int itemId) throws Exception {
        Toolbar bar = (Toolbar) screen.findViewById(toolbarId);
        MenuItem item = bar.getMenu().findItem(itemId);
        // The listener is read from Toolbar's private field by reflection and called directly, so
        // the tap reaches the screen's handler without going through the toolbar's menu views. The
        // field name must match the support library's Toolbar.
        Toolbar.OnMenuItemClickListener listener = ReflectionHelpers.getField(bar, "mOnMenuItemClickListener");
        listener.onMenuItemClick(item);
        // Returns the activity in front afterwards: the same screen, or the one the item opened or
        // went back to.
        return ProgramStart.land(screen);
    }

    /** Searches with the lapism search bar of this screen. */
    static void search(Activity screen, int searchViewId, String text) throws Exception {
        // The search bar's first child is taken as its query field, and the keyboard's search
        // action is what submits the query.
        TextView query = (TextView) ((ViewGroup) screen.findViewById(searchViewId)).getChildAt(0);
        query.setText(text);
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ProgramStart.land(screen);
    }

    /** The gallery hands back a blue photo, and the crop is confirmed. */
    static Activity pickAndCrop(Activity screen) throws Exception {
        // The photo goes to the root of external storage, which addExam's permission lets the app
        // read, and each call overwrites it.
        File photo = new File(Environment.getExternalStorageDirectory(), "question.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(jpeg(Color.BLUE));
        }
        // Hands the file to the two-argument pickAndCrop and returns its result, the activity in
        // front once the crop is confirmed.
        return pickAndCrop(screen, photo);
    }

    @Test
    public void job23_listsSearchesAddsImagesUpToFiveAndDeletes() throws Exception {
        // Question 1 has one image and question 2 already has five, so the test can check that
        // adding a sixth image to question 2 is refused.
        server.store().addQuestion(exam, "1", jpeg(Color.RED));
        server.store().addQuestion(exam, "2", jpeg(Color.RED), jpeg(Color.GREEN), jpeg(Color.RED), jpeg(Color.GREEN),
                jpeg(Color.RED));
        Activity list = questions();
        assertEquals(2, rows(list).getChildCount());
        // Searching "2" leaves only question 2's row, so row 0 below is the question that already
        // has five images.
        search(list, R.id.question_searchView, "2");
        assertEquals(1, rows(list).getChildCount());

        rows(list).getChildAt(0).findViewById(R.id.item_question_add).performClick();
        // The upload is refused with the 300027E message. The store still holds five images for
        // questions().get(1), which is question 2, the second one added.
        pickAndCrop(list);
        assertEquals(list.getString(R.string.questionlib_09114_300027E), ShadowToast.getTextOfLatestToast());
        assertEquals(5, server.store().questions().get(1).imageIds.size());

        RecyclerView images = (RecyclerView) rows(list).getChildAt(0).findViewById(R.id.question_capture_list);
        // Tapping the second thumbnail opens the viewer on that image. The viewer pages over all
        // five images and starts at index 1.
        images.getChildAt(1).findViewById(R.id.item_question_image).performClick();
        Activity viewer = ProgramStart.land(list);
        assertEquals(QuestionImageActivity.class, viewer.getClass());
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) viewer.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Back closes the viewer and returns to the same list instance.
        back(viewer);
        assertEquals(list, ProgramStart.land(viewer));

        // Clearing the search brings question 1 back as row 0. Its one image plus the new photo
        // makes two.
        search(list, R.id.question_searchView, "");
        rows(list).getChildAt(0).findViewById(R.id.item_question_add).performClick();
        pickAndCrop(list);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.store().questions().get(0).imageIds.size());

        // Delete asks first. Answering YES removes question 1 from the store and leaves question
        // 2.
        rows(list).getChildAt(0).findViewById(R.id.item_question_delete).performClick();
        answer(list, YES);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.store().questions().size());
    }

    @Test
    public void job24_savesAnAnalysisOnAQuestion() throws Exception {
        Store.Question q = server.store().addQuestion(exam, "3", jpeg(Color.RED));
        Activity list = questions();
        // The edit button opens the analysis screen for the row's question.
        rows(list).getChildAt(0).findViewById(R.id.item_question_edit).performClick();
        Activity comment = ProgramStart.land(list);
        assertEquals(QuestionCommentActivity.class, comment.getClass());
        type(comment, R.id.question_comment_input, "先求出公共点");
        // Submitting through the toolbar item saves the typed text as the comment on the same
        // Store.Question object the test holds.
        menu(comment, R.id.toolbar_question_comment, R.id.question_comment_summit);
        assertEquals("添加解析成功", ShadowToast.getTextOfLatestToast());
        assertEquals("先求出公共点", q.comment);
    }

    @Test
    public void job25and26_favouritesUnderTagsThenRenamesAndDeletesThem() throws Exception {
        Store.Question q = server.store().addQuestion(exam, "4", jpeg(Color.RED));
        Activity list = questions();
        rows(list).getChildAt(0).findViewById(R.id.item_question_collect).performClick();
        Activity favourite = ProgramStart.land(list);
        assertEquals(QuestionFavoriteActivity.class, favourite.getClass());
        // The tag field holds two names separated by a space. Submitting creates one tag for each
        // name, two in the store, puts the question in the first, and returns to the list.
        type(favourite, R.id.question_tag_et, "函数 易错");
        assertEquals(list, menu(favourite, R.id.toolbar_question_tag, R.id.question_tag_favorite_summit));
        assertEquals(2, server.store().tags().size());
        assertEquals(true, server.store().tags().get(0).questionIds.contains(q.id));

        rows(list).getChildAt(0).findViewById(R.id.item_question_collect).performClick();   // favourited: asks
        answer(list, YES);
        // Confirming takes the question out of the tag, but the tag itself stays in the store.
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.store().tags().get(0).questionIds.size());
    }

    @Test
    public void job26_opensATagRemovesAQuestionRenamesAndDeletesTags() throws Exception {
        Store.Question q = server.store().addQuestion(exam, "5", jpeg(Color.RED));
        // Tag 函数 holds the question and 易错 stays empty. The second name is later reused to try a
        // duplicate rename.
        Store.Tag tag = server.store().newTag(teacher, "函数");
        tag.questionIds.add(q.id);
        server.store().newTag(teacher, "易错");
        HomeActivity home = HomeExamTest.login("teacher9", "abc123");
        ListView drawer = (ListView) home.findViewById(R.id.list_left_drawer);
        // Drawer item 1 switches the home screen to the question bank, whose tag list lives in
        // HomeActivity itself.
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        ProgramStart.land(home);
        RecyclerView tags = (RecyclerView) home.findViewById(R.id.question_bank_list);
        assertEquals(2, tags.getChildCount());

        View first = tags.getChildAt(0);
        String name = ((TextView) first.findViewById(R.id.question_bank_name)).getText().toString();
        // The order of the tag rows is not fixed, so the first row's name decides which row is 函数:
        // mine is 0 if the first row is 函数, else 1. The assert only checks that the name is one of
        // the two tags.
        assertEquals(tag.name.equals(name) ? tag.name : "易错", name);
        int mine = tag.name.equals(name) ? 0 : 1;
        tags.getChildAt(mine).findViewById(R.id.question_bank_item_cv).performClick();
        Activity detail = ProgramStart.land(home);
        assertEquals(QuestionBankDetailActivity.class, detail.getClass());
        RecyclerView inTag = (RecyclerView) detail.findViewById(R.id.question_bank_detail_list);
        assertEquals(1, inTag.getChildCount());
        // Removing the question from the tag empties the tag but keeps the question in the exam.
        inTag.getChildAt(0).findViewById(R.id.item_question_bank_delete).performClick();
        answer(detail, YES);
        assertEquals("删除题目成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, tag.questionIds.size());
        assertEquals(1, server.store().questions().size());   // still in the exam

        // Back from the detail screen returns to home, where the same tag row is found again by
        // its index mine.
        back(detail);
        ProgramStart.land(detail);
        View row = tags.getChildAt(mine);
        // Tapping the name shows an inline editor, and IME_ACTION_DONE submits it.
        row.findViewById(R.id.question_bank_name).performClick();
        TextView rename = (TextView) row.findViewById(R.id.question_bank_name_et);
        // Renaming the tag to the other tag's name, 易错, is refused with the 300029E message.
        rename.setText("易错");
        rename.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ProgramStart.land(home);
        assertEquals(home.getString(R.string.questionlib_09212_300029E), ShadowToast.getTextOfLatestToast());
        rename.setText("二次函数");
        rename.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ProgramStart.land(home);
        assertEquals("修改标签名成功", ShadowToast.getTextOfLatestToast());
        assertEquals("二次函数", tag.name);

        // Deleting the tag and answering YES leaves one tag, the other one, in the store.
        tags.getChildAt(mine).findViewById(R.id.question_bank_delete).performClick();
        answer(home, YES);
        assertEquals("删除题库成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.store().tags().size());
    }

    @Test
    public void job22_photographsAQuestionAndUploadsItUnderItsNumber() throws Exception {
        // A second topic, 判断题, lets the test try a number range that crosses two topics.
        exam.topics.add(MarkingSetupTest.topic("判断题", 1, 6, 7, 1f));
        Activity list = questions();
        // The upload item sits in the list's options menu, so Robolectric's shadow clicks it.
        // pickAndCrop then lands on the upload screen.
        shadowOf(list).clickMenuItem(R.id.question_upload);
        Activity upload = pickAndCrop(list);
        assertEquals(QuestionUploadActivity.class, upload.getClass());
        // Submitting before any number is chosen is refused with 请选择题号.
        menu(upload, R.id.toolbar_question_upload, R.id.question_upload_summit);
        assertEquals("请选择题号", ShadowToast.getTextOfLatestToast());

        RecyclerView topics = (RecyclerView) upload.findViewById(R.id.question_topic_select);
        // Each topic row holds its own list of number cells, one cell per number.
        RecyclerView numbers = (RecyclerView) topics.getChildAt(0).findViewById(R.id.question_topic_select_rv);
        assertEquals(5, numbers.getChildCount());   // 选择题 1–5
        // a range begun in one topic cannot end in another
        RecyclerView others = (RecyclerView) topics.getChildAt(1).findViewById(R.id.question_topic_select_rv);
        // Number 5 in 选择题 is tapped as the start of a range and the second cell of 判断题 as its end,
        // which the toast refuses.
        numbers.getChildAt(4).findViewById(R.id.item_question_topic_ll).performClick();
        others.getChildAt(1).findViewById(R.id.item_question_topic_ll).performClick();
        assertEquals("起始题号与结束题号须属于同一题型", ShadowToast.getTextOfLatestToast());
        // After the refusal, tapping number 3 and submitting stores one question numbered "3" with
        // the single cropped image. The list then shows just that number.
        numbers.getChildAt(2).findViewById(R.id.item_question_topic_ll).performClick();
        // Submitting closes the upload screen and lands back on the same list.
        assertEquals(list, menu(upload, R.id.toolbar_question_upload, R.id.question_upload_summit));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        Store.Question q = server.store().questions().get(0);
        assertEquals("3", q.seqNo);
        assertEquals(1, q.imageIds.size());
        assertEquals("3;", numbers(list));
    }
}
