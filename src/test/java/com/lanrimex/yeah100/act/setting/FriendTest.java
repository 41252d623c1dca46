/*
 * Robolectric tests of the older screens' friend features, reached from the home tab as a student,
 * against the test server's Store. Accounts are created directly in the store. The other side of a
 * friendship acts by posting to the server's friend endpoints as that account, so a test can set
 * up pending or accepted friendships before anyone logs in. The tests then tap through
 * FriendListActivity and AddFriendActivity, let ProgramStart.land settle the app, and check rows,
 * toasts, dialogs, both sides' friends maps and the messages the store holds. The row and rows
 * helpers count past the header views that the lists carry.
 */
package com.lanrimex.yeah100.act.setting;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrimex.yeah100.ProgramStart;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.util.constant.QRCodeType;
import org.json.JSONObject;
import com.lanrimex.yeah100.ScreenTest;
import com.lanrimex.yeah100.act.OldEntryTest;
import com.lanrimex.yeah100.act.menu.FragmentHomeTest;
import com.lanrimex.yeah100.act.menu.FragmentTabActivity;
import com.lanrimex.yeah100.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * Jobs 51 and 52: the older screens' friends, from the home tab's 添加好友 as a student:
 * FriendListActivity (list, search, alias, delete) and AddFriendActivity (invite, accept).
 */
@RunWith(RobolectricTestRunner.class)
public class FriendTest extends ScreenTest {

    /**
     * Three students created before each test. Only tom has an e-mail, which the search tests look
     * up.
     */
    Store.Account lily, tom, ann;

    @Before
    public void addStudents() {
        lily = student("lily8", "13800000018", "莉莉");
        tom = student("tom8", "13800000028", "汤姆");
        tom.email = "tom8@example.com";
        ann = student("ann8", "13800000038", "安妮");
    }

    /**
     * Every student gets the password abc123, stored as its MD5 hash through Store.md5, so each
     * can log in with the same password.
     */
    Store.Account student(String name, String phone, String nickname) {
        return server.store().addAccount(name, phone, Store.md5("abc123"), nickname,
                Arrays.asList(Store.STUDENT), Store.STUDENT);
    }

    /** What a's own device sends: a friend request to b. */
    void invite(Store.Account a, Store.Account b) throws Exception {
        // Posts straight to the server as account a, the way another of a's devices would, without
        // going through any screen under test. The id is put inside quotes, so it is sent as a
        // JSON string.
        FragmentHomeTest.post(server.store(), a, "/userSetting/friend/invite", "{\"friendId\":\"" + b.id + "\"}");
    }

    /** Logs in on the older screens and taps 添加好友 on the home tab. */
    static Activity friends(String user) throws Exception {
        // OldEntryTest.home logs in on the older login screen and returns the tab home, whose 添加好友
        // entry opens the friend list.
        FragmentTabActivity home = OldEntryTest.home(user, "abc123");
        Activity list = tap(home, R.id.part_home_add_firend);
        assertEquals(FriendListActivity.class, list.getClass());
        return list;
    }

    /** The row for list item n (0: the first), below the list's pull header. */
    static View row(Activity screen, int listId, int n) {
        ListView lv = (ListView) screen.findViewById(listId);
        // getChildAt indexes only laid-out children, so the index adds the header rows and
        // subtracts the first visible position. For example, with one header and the list scrolled
        // to the top, item 0 is child 1.
        return lv.getChildAt(lv.getHeaderViewsCount() + n - lv.getFirstVisiblePosition());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int rows(Activity screen, int listId) {
        ListView lv = (ListView) screen.findViewById(listId);
        // Counts only the adapter's friend rows. For example, a getCount of 2 with one header and
        // no footer gives one row.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** Long-presses friend n in the list and picks item of the menu that opens. */
    static void longPress(Activity list, int n, int item) throws InterruptedException {
        ListView lv = (ListView) list.findViewById(R.id.new_friend_lv);
        int position = lv.getHeaderViewsCount() + n;
        // The long-press listener is called directly, with the adapter position (header included)
        // passed as both position and id.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(list, R.id.new_friend_lv, n), position, position);
        // The menu's list is taken from the newest dialog. land then lets it lay out its rows
        // before one is clicked, and the second land lets the chosen action run.
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.single_lv);
        ProgramStart.land(list);
        items.performItemClick(items.getChildAt(item), item, item);
        ProgramStart.land(list);
    }

    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The dialog version of the screen's type helper: it sets the text of a view inside the
     * dialog.
     */
    static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    /** Searches on the friend list for this user name or e-mail. */
    static Activity search(Activity list, String condition) throws InterruptedException {
        // Fills the search box and taps go. tap returns the activity in front: the list itself
        // when the search is refused, or AddFriendActivity when someone is found.
        type(list, R.id.search_user_name, condition);
        return tap(list, R.id.search_go);
    }

    @Test
    public void job51_listsFriendsThenGivesOneAnAliasAndDeletesIt() throws Exception {
        invite(tom, lily);
        // Lily accepts through the server, so tom is a full friend before the list loads.
        FragmentHomeTest.post(server.store(), lily, "/userSetting/friend/accept", "{\"friendId\":\"" + tom.id + "\"}");
        invite(ann, lily);   // waiting for lily: not in the list
        Activity list = friends("lily8");
        // Only the accepted friend is listed.
        assertEquals(1, rows(list, R.id.new_friend_lv));
        assertEquals("汤姆", text(row(list, R.id.new_friend_lv, 0), R.id.item_new_friend_nickname));

        longPress(list, 0, 0);   // 修改昵称
        // The alias dialog takes the new name. Confirming saves it in lily's aliases under tom's
        // id, and the row then shows the alias with the user name in brackets.
        type(latest(), R.id.friend_nickname, "小汤");
        latest().findViewById(R.id.confirm_btn).performClick();
        ProgramStart.land(list);
        assertEquals("修改好友别名成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小汤", lily.aliases.get(tom.id));
        assertEquals("小汤", text(row(list, R.id.new_friend_lv, 0), R.id.item_new_friend_nickname));
        assertEquals("(tom8)", text(row(list, R.id.new_friend_lv, 0), R.id.item_new_friend_name));

        longPress(list, 0, 1);   // 删除
        // Delete asks first. Confirming removes the friendship from both accounts' friends maps
        // and empties the list.
        assertEquals("确定要删除该好友吗？", text(latest().getWindow().getDecorView(), R.id.msg_tv));
        latest().findViewById(R.id.confirm_btn).performClick();
        ProgramStart.land(list);
        assertEquals("删除好友成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(list, R.id.new_friend_lv));
        assertNull(lily.friends.get(tom.id));
        assertNull(tom.friends.get(lily.id));
    }

    @Test
    public void job51_searchesByEmailUnlessNothingIsTypedOrFound() throws Exception {
        Activity list = friends("lily8");
        search(list, "");
        // An empty condition is refused with a toast.
        assertEquals("邮箱/用户名不能为空", ShadowToast.getTextOfLatestToast());
        search(list, "nobody@example.com");
        assertEquals("没有找到", ShadowToast.getTextOfLatestToast());
        server.stop();   // no network: the search's load dialog closes with the reason
        search(list, "tom8@example.com");
        assertEquals("网络已断开", ShadowToast.getTextOfLatestToast());
        // The search's load dialog is closed, not left showing.
        assertFalse(latest().isShowing());
        // Restarting on the default port lets the next search reach the server again.
        server.start(com.lanrimex.yeah100.server.ReplacementServer.DEFAULT_PORT);

        Activity found = search(list, "tom8@example.com");
        assertEquals(AddFriendActivity.class, found.getClass());
        assertEquals(1, rows(found, R.id.data_view));
        assertEquals("汤姆", text(row(found, R.id.data_view, 0), R.id.item_new_friend_nickname));
        // A user who is not yet a friend is shown with the 添加 button.
        assertEquals("添加", text(row(found, R.id.data_view, 0), R.id.item_new_friend_accept));
    }

    @Test
    public void job51_scanningAUsersCodeFindsThem() throws Exception {
        Activity scanner = tap(friends("lily8"), R.id.header_scan_friend);
        // The scanned picture carries a user card: JSON with the user type, and the user name
        // under info.
        Activity found = scanPicture(scanner, qrPicture(new JSONObject().put("qrcode_type", QRCodeType.QR_USER.type)
                .put("info", new JSONObject().put("username", "tom8")).toString()));
        assertEquals(AddFriendActivity.class, found.getClass());
        assertEquals("汤姆", text(row(found, R.id.data_view, 0), R.id.item_new_friend_nickname));
    }

    @Test
    public void job52_invitesAUserFoundByName() throws Exception {
        Activity list = friends("lily8");
        Activity found = search(list, "tom8");
        View tomRow = row(found, R.id.data_view, 0);
        // The accept button, labelled 添加 on a search result, sends the invite.
        tomRow.findViewById(R.id.item_new_friend_accept).performClick();
        ProgramStart.land(found);
        assertEquals("已添加，等待对方确认", ShadowToast.getTextOfLatestToast());
        assertEquals("等待验证", text(row(found, R.id.data_view, 0), R.id.item_new_friend_accepted));
        // After the invite, lily's side reads "1" and tom's reads "3", and tom receives a message.
        // The next test shows an accepted friendship as "0" on both sides.
        assertEquals("1", lily.friends.get(tom.id));
        assertEquals("3", tom.friends.get(lily.id));
        assertEquals("莉莉请求加你为好友", server.store().messages(tom).get(0).text);
    }

    @Test
    public void job52_acceptsARequestFromTheNewFriendBadgeAndInvitesAScannedUser() throws Exception {
        // Tom's request is already pending for lily when she logs in.
        invite(tom, lily);
        FragmentTabActivity home = OldEntryTest.home("lily8", "abc123");
        TextView badge = (TextView) home.findViewById(R.id.user_new_info_count);
        // afterPoll waits until the new-friends badge on the home tab is visible.
        FragmentHomeTest.afterPoll(home, () -> badge.getVisibility() == View.VISIBLE);
        // Tapping the badge's container opens AddFriendActivity with the pending requests; tom's
        // row offers 接受.
        Activity newFriends = tap(home, R.id.user_new_info_count_rl);
        assertEquals(AddFriendActivity.class, newFriends.getClass());
        View tomRow = row(newFriends, R.id.data_view, 0);
        assertEquals("接受", text(tomRow, R.id.item_new_friend_accept));
        tomRow.findViewById(R.id.item_new_friend_accept).performClick();
        ProgramStart.land(newFriends);
        assertEquals("已添加", text(row(newFriends, R.id.data_view, 0), R.id.item_new_friend_accepted));
        assertEquals("0", lily.friends.get(tom.id));
        assertEquals("0", tom.friends.get(lily.id));
        assertEquals("莉莉已接受你的好友请求", server.store().messages(tom).get(0).text);
        // 扫一扫添加好友: another user's code lists him with 添加, which invites him
        Activity scanner = tap(newFriends, R.id.scan);
        // The scan returns to the same AddFriendActivity, now listing ann first.
        assertEquals(newFriends, scanPicture(scanner, qrPicture(new JSONObject().put("qrcode_type",
                QRCodeType.QR_USER.type).put("info", new JSONObject().put("username", "ann8")).toString())));
        View annRow = row(newFriends, R.id.data_view, 0);
        assertEquals("安妮", text(annRow, R.id.item_new_friend_nickname));
        annRow.findViewById(R.id.item_new_friend_accept).performClick();
        ProgramStart.land(newFriends);
        assertEquals("已添加，等待对方确认", ShadowToast.getTextOfLatestToast());
        // Ann's side records the pending invite as "3".
        assertEquals("3", ann.friends.get(lily.id));

        back(newFriends);
        // Back returns to the tab home. The friend list then holds only tom, since ann's invite is
        // still pending.
        assertEquals(home, ProgramStart.land(newFriends));
        Activity list = tap(home, R.id.part_home_add_firend);
        assertEquals(1, rows(list, R.id.new_friend_lv));
        assertEquals("汤姆", text(row(list, R.id.new_friend_lv, 0), R.id.item_new_friend_nickname));
    }

    @Test
    public void job52_aSecondRequestShowsTheCodesMessage() throws Exception {
        Activity found = search(friends("lily8"), "tom8");
        // This second invite reaches the server before the screen's own, so the screen's invite is
        // then refused with the 100016E message in a dialog.
        invite(lily, tom);   // meanwhile, from lily's other device
        row(found, R.id.data_view, 0).findViewById(R.id.item_new_friend_accept).performClick();
        ProgramStart.land(found);
        assertEquals(found.getString(R.string.friend_04043_100016E),
                text(latest().getWindow().getDecorView(), R.id.msg_tv));
        // Tom still has only the first request's message.
        assertEquals(1, server.store().messages(tom).size());
    }
}
