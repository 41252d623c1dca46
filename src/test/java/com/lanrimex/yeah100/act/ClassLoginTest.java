/*
 * Tests class login on the older login screen. A teacher with one class and a student account are
 * put straight into the server's store. classLogin then types a class number and a student number
 * and taps 登录. A right pair leads to ClassLoginActivity, where logging in with the existing
 * account links it to that student slot. A class number the store doesn't hold stays on
 * LoginActivity with a prompt and links nothing.
 */
package com.lanrimex.yeah100.act;

import android.app.Activity;
import android.widget.TextView;

import com.lanrimex.yeah100.ProgramStart;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ScreenTest;
import com.lanrimex.yeah100.act.menu.FragmentTabActivity;
import com.lanrimex.yeah100.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 36: 班级登录 on the older login screen, then ClassLoginActivity with an existing account. */
@RunWith(RobolectricTestRunner.class)
public class ClassLoginTest extends ScreenTest {

    Store.Account student;
    Store.Clazz clazz;

    @Before
    public void addClass() {
        Store.Account teacher = account("teacher1", "13800000001", "abc123", Store.TEACHER, Store.TEACHER);
        // The class comes with a students list. Its first entry gives the student number both
        // tests use, and its userId stays null until an account is linked.
        clazz = server.store().addClass(teacher, "高一1班", "张三");
        student = account("student1", "13800000002", "secret2", Store.STUDENT, Store.STUDENT);
    }

    /** The older login screen with 班级登录 ticked, the class and student number typed, 登录 tapped. */
    static Activity classLogin(String classNo, String studentNo) throws InterruptedException {
        Activity login = ProgramStart.land(Robolectric.buildActivity(LoginActivity.class).setup().get());
        // tap returns whatever screen lands, so the result is kept even though the tick leaves the
        // login screen in place.
        login = tap(login, R.id.part_check_ll_1);
        type(login, R.id.class_no_tv, classNo);
        type(login, R.id.student_no_tv, studentNo);
        return tap(login, R.id.user_login);
    }

    @Test
    public void job36_linksAnExistingAccountToTheStudentNumberAndLogsIn() throws Exception {
        String number = clazz.students.get(0).number;
        Activity screen = classLogin(clazz.id, number);
        assertEquals(ClassLoginActivity.class, screen.getClass());
        assertEquals("班号：" + clazz.id + "  学号：" + number + "\n请登录已有账号或注册新账号以关联班级",
                ((TextView) screen.findViewById(R.id.class_login_msg)).getText().toString());

        type(screen, R.id.user_name, "student1");
        type(screen, R.id.password, "secret2");
        screen = tap(screen, R.id.user_login);
        // A first login on this account may pass through the guide; tapping its start reaches the
        // tab screen.
        if (screen instanceof GuideActivity) screen = tap(screen, R.id.guide_start);
        assertEquals(FragmentTabActivity.class, screen.getClass());
        // The link is written on the server: the first student slot now holds the id of the
        // account that logged in.
        assertEquals(student.id, clazz.students.get(0).userId);
        assertEquals("student1", prefs().getString("j_username", null));
    }

    @Test
    public void job36_aWrongClassNumberShowsItsMessage() throws Exception {
        // No class with this number exists in the store, though the student number is real.
        Activity login = classLogin("999999", clazz.students.get(0).number);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals(login.getString(R.string.class_06112_200001E),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_tv)).getText().toString());
        assertNull(clazz.students.get(0).userId);
    }
}
