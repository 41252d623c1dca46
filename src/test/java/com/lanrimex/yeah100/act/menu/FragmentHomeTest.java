package com.lanrimex.yeah100.act.menu;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrimex.yeah100.ProgramStart;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ScreenTest;
import com.lanrimex.yeah100.act.OldEntryTest;
import com.lanrimex.yeah100.act.about.UserGuideActivity;
import com.lanrimex.yeah100.act.setting.AddFriendActivity;
import com.lanrimex.yeah100.server.ReplacementServer;
import com.lanrimex.yeah100.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 40: the older home tab's messages (FragmentHome): the read list, the unread poll with its
 * notifications and new-friend badge, opening, marking read and swipe-deleting a message. The
 * messages are what the server made from what happened elsewhere: a registration, a teacher adding
 * the student's account to a roster, a friend request.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentHomeTest extends ScreenTest {

    Store.Account teacher, student, friend;

    @Before
    public void addAccounts() {
        teacher = account("teacher9", "13800000009", "abc123", Store.TEACHER, Store.TEACHER);
        student = account("student9", "13800000019", "abc123", Store.STUDENT, Store.STUDENT);
        friend = account("friend9", "13800000029", "abc123", Store.STUDENT, Store.STUDENT);
    }

    /** What another user's device sends to the server: POST path with this JSON body. */
    public static String post(Store store, Store.Account as, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ReplacementServer.DEFAULT_PORT
                + "/yeah100-svc-web/remote" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (as != null) c.setRequestProperty("tokenId", store.login(as));
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /** The teacher adds the student's account to a roster of a new class. */
    void addedToClass() throws Exception {
        Store.Clazz k = server.store().addClass(teacher, "初二(3)班");
        post(server.store(), teacher, "/class/student/add", "{\"classId\":\"" + k.id
                + "\",\"studentInfos\":[{\"name\":\"王小明\",\"number\":\"07\",\"userName\":\"student9\"}]}");
    }

    /**
     * The unread poll runs on a java.util.Timer, 3 s (real time) after each load of the list and
     * then every 60 s: lets the main looper run until the poll has brought what it waits for.
     */
    public static FragmentTabActivity afterPoll(FragmentTabActivity home, BooleanSupplier seen) throws Exception {
        for (int i = 0; i < 100 && !seen.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("the poll brought nothing", seen.getAsBoolean());
        return (FragmentTabActivity) ProgramStart.land(home);
    }

    static ListView list(Activity home) {
        return (ListView) home.findViewById(R.id.message_lv);
    }

    /** The row shown for message n (0: the top one), below the list's two headers. */
    static ViewGroup row(Activity home, int n) {
        ListView lv = list(home);
        return (ViewGroup) lv.getChildAt(lv.getHeaderViewsCount() + n - lv.getFirstVisiblePosition());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int rows(Activity home) {
        ListView lv = list(home);
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    static List<String> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        }
        return titles;
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger drawn across the list from (x, y) by (dx, dy), in steps, then lifted. */
    static void drag(View list, float x, float y, float dx, float dy) {
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) touch(list, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
        touch(list, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    @Test
    public void job40_theMessagesOfWhatHappenedArePolledNotifiedMarkedReadAndOpened() throws Exception {
        post(server.store(), null, "/user/register",
                "{\"username\":\"newbie9\",\"password\":\"" + Store.md5("abc123") + "\",\"email\":\"n9@example.com\"}");
        Store.Account newbie = server.store().findByUserName("newbie9");
        server.store().activate(newbie);   // the link in the activation mail
        Store.Clazz k = server.store().addClass(teacher, "初二(3)班");
        post(server.store(), teacher, "/class/student/add", "{\"classId\":\"" + k.id
                + "\",\"studentInfos\":[{\"name\":\"新同学\",\"number\":\"07\",\"userName\":\"newbie9\"}]}");

        FragmentTabActivity home = OldEntryTest.home("newbie9", "abc123");
        afterPoll(home, () -> rows(home) == 2);
        assertEquals("你已被加入班级初二(3)班，学号07", text(row(home, 0), R.id.message_title));
        assertEquals("欢迎注册，点击查看用户指南", text(row(home, 1), R.id.message_title));
        assertEquals("系统消息", text(row(home, 1), R.id.message_type));
        // counted by type: the registration's welcome is a system message too
        assertEquals(Arrays.asList("你有2个系统消息通知"), notifications());
        for (Store.Message m : server.store().messages(newbie)) assertTrue(m.read);   // marked read by the poll
        float unread = ((TextView) row(home, 1).findViewById(R.id.message_title)).getTextSize();   // big until opened

        ListView lv = list(home);
        lv.performItemClick(row(home, 1), lv.getHeaderViewsCount() + 1, 0);
        Activity guide = ProgramStart.land(home);
        assertEquals(UserGuideActivity.class, guide.getClass());
        back(guide);
        assertEquals(home, ProgramStart.land(guide));
        assertTrue(((TextView) row(home, 1).findViewById(R.id.message_title)).getTextSize() < unread);

        lv.performItemClick(row(home, 0), lv.getHeaderViewsCount(), 0);
        ProgramStart.land(home);
        assertEquals("系统消息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job40_aSwipedMessageIsDeletedOnTheServer() throws Exception {
        addedToClass();
        FragmentTabActivity home = OldEntryTest.home("student9", "abc123");
        afterPoll(home, () -> rows(home) == 1);
        ViewGroup row = row(home, 0);
        float y = row.getTop() + row.getHeight() / 2f;
        drag(list(home), row.getWidth() - 10, y, -300, 0);
        ProgramStart.land(home);
        assertTrue(row.getScrollX() > 0);   // the menu is out: 打开, delete
        ViewGroup menu = (ViewGroup) row.getChildAt(1);
        assertEquals("打开", ((TextView) ((ViewGroup) menu.getChildAt(0)).getChildAt(0)).getText().toString());
        menu.getChildAt(1).performClick();
        ProgramStart.land(home);
        assertEquals("删除消息成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(home));
        assertTrue(server.store().messages(student).isEmpty());
    }

    @Test
    public void job40_aFriendRequestShowsOnTheNewFriendBadgeAfterARefresh() throws Exception {
        addedToClass();
        FragmentTabActivity home = OldEntryTest.home("student9", "abc123");
        afterPoll(home, () -> rows(home) == 1);
        TextView badge = (TextView) home.findViewById(R.id.user_new_info_count);
        assertEquals(View.GONE, badge.getVisibility());

        post(server.store(), friend, "/userSetting/friend/invite", "{\"friendId\":\"" + student.id + "\"}");
        drag(list(home), 50, 5, 0, 400);   // pulled down: the read list again, then the poll
        afterPoll(home, () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        assertEquals(1, rows(home));   // the class message, now read; the request is not in the list
        assertTrue(notifications().contains("你有1个朋友消息通知"));
        Store.Message request = server.store().messages(student).get(0);
        assertFalse(request.read);

        home.findViewById(R.id.user_new_info_count_rl).performClick();
        Activity add = ProgramStart.land(home);
        assertEquals(AddFriendActivity.class, add.getClass());
        assertTrue(request.read);
        assertEquals(View.GONE, badge.getVisibility());
    }
}
