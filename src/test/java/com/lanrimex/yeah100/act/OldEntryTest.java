package com.lanrimex.yeah100.act;

import android.app.Activity;

import com.lanrimex.yeah100.ProgramStart;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ScreenTest;
import com.lanrimex.yeah100.act.menu.FragmentTabActivity;
import com.lanrimex.yeah100.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The older screens' entry: act/LoginActivity (any account) on to FragmentTabActivity. */
@RunWith(RobolectricTestRunner.class)
public class OldEntryTest extends ScreenTest {

    /** Opens the older login screen as Android starts it, and logs in by hand. */
    public static Activity oldLogin(String user, String password) throws InterruptedException {
        Activity login = ProgramStart.land(Robolectric.buildActivity(LoginActivity.class).setup().get());
        type(login, R.id.user_name, user);
        type(login, R.id.password, password);
        return tap(login, R.id.user_login);
    }

    /** Logs in on the older login screen and, on a first login, passes the guide: the tab screen. */
    public static FragmentTabActivity home(String user, String password) throws InterruptedException {
        Activity screen = oldLogin(user, password);
        if (screen instanceof GuideActivity) screen = tap(screen, R.id.guide_start);
        return (FragmentTabActivity) screen;
    }

    @Test
    public void aFirstLoginShowsTheGuideThenTheTabScreen() throws Exception {
        account("student1", "13800000002", "secret2", Store.STUDENT, Store.STUDENT);
        Activity guide = oldLogin("student1", "secret2");
        assertEquals(GuideActivity.class, guide.getClass());
        assertEquals(FragmentTabActivity.class, tap(guide, R.id.guide_start).getClass());
    }
}
