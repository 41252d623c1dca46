package com.lanrimex.yeah100;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;
import java.io.FileOutputStream;
import com.zxing.encoding.EncodingHandler;
import com.zxing.activity.CaptureActivity;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.BinaryBitmap;
import android.widget.ImageView;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Bitmap;

import com.lanrimex.yeah100.act.welcome.StartActivity;
import com.lanrimex.yeah100.server.ReplacementServer;
import com.lanrimex.yeah100.server.Store;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: the replacement server in-process on the port res/raw/config names,
 * and the steps a user takes (start the app, type, tap, answer a dialog).
 */
public abstract class ScreenTest {

    protected ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = new ReplacementServer();
        // the previous test's server may take a moment to let go of the port
        for (int tries = 0; ; tries++) {
            try {
                server.start(ReplacementServer.DEFAULT_PORT);
                return;
            } catch (java.net.BindException e) {
                if (tries == 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    /** The device has its storage mounted (Robolectric's default is none). */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProgramStart.handedOn = null;
    }

    @After
    public void stopServer() {
        ProgramStart.closeAll();
        server.stop();
    }

    /** An account put straight into the server's store (the only way a teacher exists). */
    protected Store.Account account(String name, String phone, String password, String lastRole, String... roles) {
        return server.store().addAccount(name, phone, Store.md5(password), name,
                Arrays.asList(roles), lastRole);
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("yeah100.cfg", Context.MODE_PRIVATE);
    }

    /** Starts the app after its first use, with these saved credentials (null: none). */
    protected static Activity start(String userName, String md5Password) throws InterruptedException {
        SharedPreferences.Editor e = prefs().edit().putBoolean("isFirstUse", false);
        if (userName != null) {
            e.putString("j_username", userName).putString("j_password", md5Password);
        }
        e.commit();
        return ProgramStart.land(Robolectric.buildActivity(StartActivity.class).setup().get());
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static Activity tap(Activity screen, int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        return ProgramStart.land(screen);
    }

    /** Types the account and password on the login screen and taps 登录. */
    protected static Activity login(Activity screen, String user, String password) throws InterruptedException {
        type(screen, R.id.login_user_name_et, user);
        type(screen, R.id.login_user_password_et, password);
        return tap(screen, R.id.login_tv);
    }

    /**
     * In the camera-or-gallery popup (ImageSelectHolder) taps the gallery, which answers with this
     * photo, then confirms uCrop. uCrop maps its crop frame through android.graphics.Matrix, which
     * Robolectric's legacy graphics (the only mode it has on Linux Arm) leaves unmapped: the crop is
     * played, writing the framed photo where the app told uCrop to, and confirming as uCrop does.
     * Returns the screen that receives the crop.
     */
    protected static Activity pickAndCrop(Activity screen, File photo) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_album_iv).performClick();
        ProgramStart.land(screen);
        Intent pick = ProgramStart.handedOn;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Activity crop = ProgramStart.land(screen);
        assertEquals(UCropActivity.class, crop.getClass());
        assertEquals(Uri.fromFile(photo), crop.getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri output = crop.getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.copy(photo.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        crop.setResult(Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        crop.finish();
        return ProgramStart.land(crop);
    }

    /** The back key, pressed and released. */
    protected static void back(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    protected static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    protected static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the latest dialog's button (DialogInterface.BUTTON_POSITIVE, ...). */
    protected static Activity answer(Activity screen, int which) throws InterruptedException {
        dialog().getButton(which).performClick();
        return ProgramStart.land(screen);
    }

    protected static final int YES = DialogInterface.BUTTON_POSITIVE;

    /** The message of the older screens' latest PromptDialog. */
    protected static String prompt() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_tv)).getText().toString();
    }

    /** Taps the latest PromptDialog's confirm button. */
    protected static Activity confirm(Activity screen) throws InterruptedException {
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        return ProgramStart.land(screen);
    }

    /** The text of the QR code an ImageView shows (zxing core). */
    protected static String decodeQr(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    /** A picture of a QR code holding this text, made with the app's own EncodingHandler. */
    protected static File qrPicture(String text) throws Exception {
        Bitmap code = EncodingHandler.createQRCode(null, text, 300);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code-" + text.hashCode() + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /** The scanner stand-in asks the gallery, which answers with this picture; returns where it lands. */
    protected static Activity scanPicture(Activity scanner, File picture) throws Exception {
        assertEquals(CaptureActivity.class, scanner.getClass());
        Intent pick = ProgramStart.handedOn;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return ProgramStart.land(scanner);
    }
}
