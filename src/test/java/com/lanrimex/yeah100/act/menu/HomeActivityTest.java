/*
 * Tests of HomeActivity's avatar upload and version-update offer, run against the in-process
 * server. Before each test a teacher account is added directly to the store. Both tests end or
 * restart the home screen in the same process: back, then ProgramStart.closeAll, then start(null,
 * null), which logs in again with the saved password. Store state that is added between two
 * starts, such as a new version, is therefore seen by the second start.
 */
package com.lanrimex.yeah100.act.menu;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.lanrimex.yeah100.ProgramStart;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ScreenTest;
import com.lanrimex.yeah100.server.Store;
import com.lanrimex.yeah100.utils.Yeah100;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 27 (avatar) and 34 (version update) of HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends ScreenTest {

    Store.Account teacher;

    @Before
    public void addTeacher() {
        // The store keeps the MD5 of the password, while the login screen is given the plain
        // "abc123".
        teacher = server.store().addAccount("teacher3", "13800000003", Store.md5("abc123"), "赵老师",
                Arrays.asList(Store.TEACHER), Store.TEACHER);
    }

    @Test
    public void job27_uploadsACroppedPhotoFromTheGalleryAndShowsIt() throws Exception {
        // Read access to storage is granted up front, so that opening the gallery photo does not
        // stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity home = HomeExamTest.login("teacher3", "abc123");
        // back ends the home screen; the app is started again in the same process
        back(home);
        assertTrue(home.isFinishing());
        ProgramStart.closeAll();
        home = (HomeActivity) start(null, null);
        home.findViewById(R.id.image_head).performClick();
        // the gallery app answers with a photo
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        // The photo is a solid red 64 by 48 JPEG; the checks below look for red at the centre of
        // whatever image results from it.
        Bitmap red = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertEquals(home, pickAndCrop(home, photo));
        assertEquals("上传头像成功", ShadowToast.getTextOfLatestToast());
        String photoId = Yeah100.loginInfo.userInfo.photoId;
        byte[] stored = server.store().image(photoId);
        // Decoding the stored bytes proves the upload is a readable image; a width above zero
        // rules out an empty bitmap.
        Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertTrue(uploaded.getWidth() > 0);
        assertRed(uploaded);
        // The same id is now set on the teacher's account, so a later login can fetch the avatar.
        assertEquals(photoId, teacher.photoId);   // the upload is the account's avatar
        assertRed(((BitmapDrawable) ((ImageView) home.findViewById(R.id.image_head)).getDrawable()).getBitmap());
        // the next start logs in again: the account's avatar is fetched
        back(home);
        ProgramStart.closeAll();
        home = (HomeActivity) start(null, null);
        assertRed(((BitmapDrawable) ((ImageView) home.findViewById(R.id.image_head)).getDrawable()).getBitmap());
    }

    private static void assertRed(Bitmap shown) {
        // Only the centre pixel is checked, against thresholds rather than exact equality, because
        // JPEG compression shifts colour values; pure red passes with red near 255 and green near
        // 0.
        int middle = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertTrue(Color.red(middle) > 200 && Color.green(middle) < 50);
    }

    @Test
    public void job34_offersANewerVersionAndHandsTheDownloadToTheInstaller() throws Exception {
        HomeActivity home = HomeExamTest.login("teacher3", "abc123");
        // getLatestDialog returns null when no dialog has been shown yet, so either null or a
        // dialog that is not showing counts as no offer.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || !shown.isShowing());   // no newer version: nothing shown

        byte[] apk = "a released apk".getBytes("UTF-8");
        server.store().putFile("yeah100_v3.3.0.apk", apk);
        server.store().addVersion("易100", "3.3.0", "修复若干问题",
                "http://127.0.0.1:" + com.lanrimex.yeah100.server.ReplacementServer.DEFAULT_PORT
                        + "/yeah100-svc-web/remote/software/download/yeah100_v3.3.0.apk");
        // The version is added after the first login, so only this second start's check finds it.
        home = (HomeActivity) start(null, null);   // the next start logs in with the saved password
        assertEquals("修复若干问题", message(dialog()));
        // Clearing handedOn makes the next assertion see only the intent caused by answering the
        // dialog.
        ProgramStart.handedOn = null;
        answer(home, YES);
        // first the storage permission is asked for, and nothing is downloaded before it is given
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ProgramStart.handedOn.getAction());
        ProgramStart.handedOn = null;
        // The test plays the system's part: it reads the request the screen made, grants the
        // permission, and calls onRequestPermissionsResult with that request's code and a GRANTED
        // result. Only then should the download start.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        ProgramStart.land(home);

        Intent install = ProgramStart.handedOn;
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // No total_length entry is left in preferences once the download has completed.
        assertFalse(prefs().contains("total_length"));
    }
}
