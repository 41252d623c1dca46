/*
 * Captures the full contents of a ScrollView as a bitmap and stores it as a JPEG of at most about
 * 100 KB. getBitmapByView draws every child, including the part scrolled out of view, onto one
 * bitmap. savePic passes that bitmap to compressToBytes, which lowers the JPEG quality step by
 * step, and writes the bytes to a new timestamped file in the screenshot folder. compressImage
 * runs the same compression and then decodes the bytes back into a Bitmap instead of writing a
 * file.
 */
package com.lanrimex.yeah100.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.widget.ScrollView;

import com.lanrimex.yeah100.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截图工具：把整个ScrollView内容画成图片，压缩后保存到截图目录（文件名以yeah100开头，
 * 分享完由ShareUtil.deleteScreenshot删除）。
 */
public class ScreenshotUtil {

    /**
     * 压缩后的最大大小（KB）
     */
    private static final int MAX_SIZE_KB = 100;

    /**
     * 截图保存目录
     */
    public static String getScreenshotPath() {
        // The folder sits under the root of external storage, so saving needs that storage to be
        // mounted and writable.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/yeah100/screenshot";
    }

    /**
     * 截取ScrollView的全部内容（包括未显示出来的部分）
     */
    public static Bitmap getBitmapByView(ScrollView scrollView) {
        // The height is the sum of all children's heights, not the ScrollView's own visible
        // height, so content below the fold is captured too.
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        // Both sizes are held to at least 1, because Bitmap.createBitmap throws on a zero width or
        // height, for example before layout has run.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(scrollView.getWidth(), 1), Math.max(height, 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // JPEG has no alpha channel, so transparent areas would turn black without this white
        // fill.
        canvas.drawColor(Color.WHITE);
        scrollView.draw(canvas);
        return bitmap;
    }

    /**
     * 按质量压缩图片，直到不大于100KB（质量最低10）
     */
    public static Bitmap compressImage(Bitmap image) {
        // The decoded bitmap carries the JPEG quality loss, but its pixel size is the same as the
        // input's.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(compressToBytes(image)));
    }

    /**
     * 按质量压缩成JPEG字节，直到不大于100KB（质量最低10）
     */
    private static byte[] compressToBytes(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Integer division means "over 100" starts at 102400 bytes. Quality steps down from 100
        // through 90 … 10, so there are at most ten encodings, and at quality 10 the result is
        // returned even if it is still too large.
        while (baos.size() / 1024 > MAX_SIZE_KB && quality > 10) {
            // Without the reset, each new encoding would be appended to the previous one.
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return baos.toByteArray();
    }

    /**
     * 保存图片到截图目录
     *
     * @return 图片路径，保存失败返回null
     */
    public static String savePic(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(getScreenshotPath());
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The name is the prefix plus the current time in milliseconds.
        File file = new File(dir, "yeah100_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // The compressed bytes are written directly, avoiding the decode and re-encode that
            // compressImage does.
            fos.write(compressToBytes(bitmap));
            fos.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtil.e("保存截图失败", e);
            return null;
        } finally {
            // The stream is closed on both the success and failure paths. The return value was
            // already chosen in the try or catch block.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogUtil.e("", e);
                }
            }
        }
    }
}
