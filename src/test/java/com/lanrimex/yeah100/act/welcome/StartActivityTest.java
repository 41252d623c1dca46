/*
 * Launches the app through start with a saved login and password hash, after account has set up
 * the user's roles on the test server, and follows where automatic login lands. A teacher goes
 * straight home. A teacher whose last role was student is first offered a switch, and the switch
 * also changes lastRole on the server. A student is told that student login is not supported and
 * goes to login. A saved hash that no longer matches lands on login with an errorMsg extra.
 */
package com.lanrimex.yeah100.act.welcome;

import android.app.Activity;

import com.lanrimex.yeah100.ScreenTest;
import com.lanrimex.yeah100.act.menu.HomeActivity;
import com.lanrimex.yeah100.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Launch with saved credentials: the app logs in by itself. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends ScreenTest {

    @Test
    public void teacherGoesHome() throws Exception {
        account("teacher1", "13800000001", "secret1", Store.TEACHER, Store.TEACHER);
        // The saved password is handed over already hashed with Store.md5, the form start takes
        // for saved credentials.
        assertEquals(HomeActivity.class, start("teacher1", Store.md5("secret1")).getClass());
    }

    @Test
    public void teacherLastSeenAsStudentSwitchesThenGoesHome() throws Exception {
        account("teacher2", "13800000002", "secret2", Store.STUDENT, Store.STUDENT, Store.TEACHER);
        Activity screen = start("teacher2", Store.md5("secret2"));
        // Automatic login waits on the start screen until the switch dialog is answered.
        assertEquals(StartActivity.class, screen.getClass());
        assertEquals("切换并登录", dialog().getButton(YES).getText().toString());

        assertEquals(HomeActivity.class, answer(screen, YES).getClass());
        // Answering yes updates the role stored on the server, not only the screen shown.
        assertEquals(Store.TEACHER, server.store().findByLogin("teacher2").lastRole);
    }

    @Test
    public void studentIsToldThenGoesToLogin() throws Exception {
        account("student3", "13800000003", "secret3", Store.STUDENT, Store.STUDENT);
        Activity screen = start("student3", Store.md5("secret3"));
        assertEquals("暂不支持学生身份登录，关注易100微信公众号，即可轻松查询考试成绩！", message(dialog()));

        assertEquals(LoginActivity.class, answer(screen, YES).getClass());
    }

    @Test
    public void wrongSavedPasswordGoesToLogin() throws Exception {
        account("teacher4", "13800000004", "secret4", Store.TEACHER, Store.TEACHER);
        // The saved hash is of a different password, so automatic login must fail.
        Activity screen = start("teacher4", Store.md5("changed"));
        assertEquals(LoginActivity.class, screen.getClass());
        assertEquals("自动登录失败", screen.getIntent().getStringExtra("errorMsg"));
    }
}
