/*
 * Checks the launch chain on a fresh install, with no server and no preset preferences:
 * StartActivity lands on the welcome screen, its start button leads to LoginActivity, and by then
 * the isFirstUse flag in yeah100.cfg has been written false.
 */
package com.lanrimex.yeah100;

import android.app.Activity;
import android.content.Context;

import com.lanrimex.yeah100.act.welcome.LoginActivity;
import com.lanrimex.yeah100.act.welcome.StartActivity;
import com.lanrimex.yeah100.act.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    @Test
    public void freshInstallShowsWelcomeThenLoginAndClearsFirstUse() throws Exception {
        // Unlike ScreenTest.start, nothing writes isFirstUse beforehand, so StartActivity sees an
        // install never used.
        Activity screen = ProgramStart.land(Robolectric.buildActivity(StartActivity.class).setup().get());
        assertEquals(WelcomeActivity.class, screen.getClass());

        screen.findViewById(R.id.welcome_start_tv).performClick();
        screen = ProgramStart.land(screen);
        assertEquals(LoginActivity.class, screen.getClass());
        // The default of true makes the assertion fail if the key was never written at all.
        assertFalse(RuntimeEnvironment.getApplication()
                .getSharedPreferences("yeah100.cfg", Context.MODE_PRIVATE).getBoolean("isFirstUse", true));
    }
}
