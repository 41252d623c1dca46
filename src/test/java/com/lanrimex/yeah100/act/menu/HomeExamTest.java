/*
 * Tests of HomeActivity's exam list, run against the in-process server: paging, search by name,
 * long-press deletion, and emailing a report. Each test first puts exams into the store with
 * exam(). It then logs in as a user would through login(), which goes from the launcher through
 * the optional welcome screen to the login form. The other helpers read the list's visible rows,
 * and search() types into the toolbar's SearchView by finding its EditText with editText().
 */
package com.lanrimex.yeah100.act.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanrimex.yeah100.ProgramStart;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ScreenTest;
import com.lanrimex.yeah100.act.welcome.LoginActivity;
import com.lanrimex.yeah100.act.welcome.StartActivity;
import com.lanrimex.yeah100.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs 5, 19, 21: the exam list of HomeActivity against the in-process replacement server. */
@RunWith(RobolectricTestRunner.class)
public class HomeExamTest extends ScreenTest {

    Store.Account teacher;

    @Before
    public void addTeacher() {
        teacher = server.store().addAccount("teacher1", "13800000001", Store.md5("abc123"), "王老师",
                Arrays.asList(Store.TEACHER), Store.TEACHER);
    }

    /** The test's own call puts an exam into the store (until the marking step creates them). */
    static Store.Exam exam(Store store, Store.Account creator, String name, String date, boolean counted, String... classes) {
        // Builds the exam's JSON fields directly. counted becomes "Y" or "N" under
        // statisticTiggered. Each class name given is stored under both name and className. With
        // no classes the array is empty, which is the case the email test expects to be refused as
        // having no students.
        Store.Exam e = store.newExam(creator);
        e.data.addProperty("name", name);
        e.data.addProperty("date", date);
        e.data.addProperty("subject", "数学");
        e.data.addProperty("sharer", creator.nickName);
        e.data.addProperty("statisticTiggered", counted ? "Y" : "N");
        e.data.addProperty("isAuto", "N");
        JsonArray arr = new JsonArray();
        for (String c : classes) {
            JsonObject o = new JsonObject();
            o.addProperty("name", c);
            o.addProperty("className", c);
            arr.add(o);
        }
        e.data.add("classes", arr);
        return e;
    }

    /** Logs in on the login screen, as a user does, and lands on HomeActivity. */
    public static HomeActivity login(String user, String password) throws Exception {
        // the launcher reads the server's address (res/raw/config); a fresh install welcomes first
        Activity screen = ProgramStart.land(Robolectric.buildActivity(StartActivity.class).setup().get());
        // The welcome view exists only on a first run; clicking it moves on to the login screen,
        // and on later runs the launcher goes straight there.
        if (screen.findViewById(R.id.welcome_start_tv) != null) {
            screen.findViewById(R.id.welcome_start_tv).performClick();
            screen = ProgramStart.land(screen);
        }
        assertEquals(LoginActivity.class, screen.getClass());
        ((EditText) screen.findViewById(R.id.login_user_name_et)).setText(user);
        ((EditText) screen.findViewById(R.id.login_user_password_et)).setText(password);
        screen.findViewById(R.id.login_tv).performClick();
        screen = ProgramStart.land(screen);
        // A successful login must land on HomeActivity; any other screen, such as the login form
        // staying put, fails here.
        assertEquals(HomeActivity.class, screen.getClass());
        return (HomeActivity) screen;
    }

    static RecyclerView list(Activity home) {
        return (RecyclerView) home.findViewById(R.id.exam_list);
    }

    /**
     * Only rows that are laid out are read, not every adapter item. Each title is followed by ';',
     * so two exams give "考试名称：A;考试名称：B;".
     */
    static String names(Activity home) {
        RecyclerView rv = list(home);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            sb.append(((TextView) rv.getChildAt(i).findViewById(R.id.item_exam_name)).getText()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void job5_listsMyExamsInPagesAndSearchesByName() throws Exception {
        // This makes twelve exams: even i is named 期中 and odd i is named 月考, each dated on day i
        // of the month. Newest first, the list starts with 期中12 and then 月考11, and a search for 期中
        // matches the six with i = 2, 4, 6, 8, 10 and 12.
        for (int i = 1; i <= 12; i++) {
            exam(server.store(), teacher, (i % 2 == 0 ? "期中" : "月考") + i, String.format("2026-01-%02d", i), false);
        }
        HomeActivity home = login("teacher1", "abc123");
        // The first page holds ten items, even though the store has twelve.
        assertEquals(10, list(home).getAdapter().getItemCount());
        assertTrue(names(home).startsWith("考试名称：期中12;考试名称：月考11;"));
        // scrolling to the end asks for the next page
        list(home).scrollToPosition(9);
        home = (HomeActivity) ProgramStart.land(home);
        assertEquals(12, list(home).getAdapter().getItemCount());
        // the toolbar's search: exams whose name holds the query
        org.robolectric.Shadows.shadowOf(home).clickMenuItem(R.id.action_indistinct_search);
        search(home, "期中");
        home = (HomeActivity) ProgramStart.land(home);
        assertEquals(6, list(home).getAdapter().getItemCount());
        assertFalse(names(home).contains("月考"));
    }

    @Test
    public void job21_longPressDeletesAnExam() throws Exception {
        exam(server.store(), teacher, "旧考试", "2026-01-01", false);
        Store.Exam keep = exam(server.store(), teacher, "新考试", "2026-02-01", false);
        HomeActivity home = login("teacher1", "abc123");
        assertEquals(2, list(home).getAdapter().getItemCount());
        // Newest first, child 1 is 旧考试; the confirmation message must name it before YES is
        // pressed.
        list(home).getChildAt(1).findViewById(R.id.exam_item_cv).performLongClick();
        assertTrue(String.valueOf(((TextView) dialog().findViewById(android.R.id.message)).getText()).contains("旧考试"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        home = (HomeActivity) ProgramStart.land(home);
        assertEquals("删除考试成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(home).getAdapter().getItemCount());
        assertFalse(keep.deleted);
        // Exactly one exam in the store carries the deleted flag, and it is not the one that was
        // kept.
        assertEquals(1, server.store().exams().stream().filter(e -> e.deleted).count());
    }

    @Test
    public void job19_emailsAnExamReportAndRefusesAnExamWithoutStudents() throws Exception {
        Store.Exam none = exam(server.store(), teacher, "无考生", "2026-01-01", true);
        exam(server.store(), teacher, "期末", "2026-02-01", true, "三年二班");
        HomeActivity home = login("teacher1", "abc123");
        // newest first: 期末, then 无考生
        View card = list(home).getChildAt(0);
        card.findViewById(R.id.exam_item_cv).performClick();
        // The email button lies in the option panel that the card tap just opened.
        card.findViewById(R.id.exam_email_tv).performClick();
        AlertDialog mail = dialog();
        ((EditText) mail.findViewById(R.id.setting_nickname_update_et)).setText("t@example.com");
        mail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        home = (HomeActivity) ProgramStart.land(home);
        assertEquals("发送邮件成功", ShadowToast.getTextOfLatestToast());

        View other = list(home).getChildAt(1);
        other.findViewById(R.id.exam_item_cv).performClick();
        // Resetting the toasts means the assertion cannot pass on the earlier 发送邮件成功 toast.
        ShadowToast.reset();
        other.findViewById(R.id.exam_email_tv).performClick();
        assertEquals("该考试没有考生", ShadowToast.getTextOfLatestToast());
        assertNotNull(none);
    }

    /** Types a query into the toolbar's SearchView and submits it from the keyboard. */
    static void search(Activity home, String query) {
        View sv = home.findViewById(R.id.home_searchView);
        EditText et = editText(sv);
        et.setText(query);
        // Sending the IME search action from the keyboard is what submits the query to the
        // SearchView.
        et.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Depth-first search that returns the first EditText found under v, or null when the tree has
     * none.
     */
    static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
