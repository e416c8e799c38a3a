package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.pizidea.imagepicker.bean.ImageItem;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * 图片读取与base64转换
 */
public class BitmapTools {

    // 压缩后图片长边的最大像素
    private static final int MAX_SIDE = 1280;

    public interface Base64ConvertCallback {
        void update(String result, int progress, ImageItem item);
    }

    /**
     * Converts each item in a background thread; update() is called on the main thread once per
     * item, in order, with the item's index as progress.
     */
    public static void imageItem2Base64Async(final List<ImageItem> items, final Base64ConvertCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < items.size(); i++) {
                    final ImageItem item = items.get(i);
                    final int index = i;
                    final String result = bytesToBase64(readSmallBitmap(item.path));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.update(result, index, item);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * JPEG bytes (quality 80) of the image downscaled so its longer side is at most MAX_SIDE;
     * empty when the file is not a readable image.
     */
    public static byte[] readSmallBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longer / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    public static String bytesToBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static Bitmap readBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * PNG, since the callers send it as "data:image/png;base64,"; PNG is lossless, so quality has
     * no effect.
     */
    public static String bitmapToBase64(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
        return bytesToBase64(out.toByteArray());
    }
}
