/*
 * Shows the image file named in the launching intent in a crop view, fixed to a circle or to a
 * custom x:y ratio, and hands the cropped result back as Base64. On confirm, the crop is scaled to
 * 300x300 and encoded on a worker thread. The result then goes one of two ways on the UI thread.
 * If a callback id was passed, it goes to that JavaScript callback on Constants.activityOpener as
 * a data URL. Otherwise it is stored in the static encodedImage and RESULT_OK is set, so the
 * caller reads it with getEncodedImage and then clears it with recycleEncodedImage.
 */
package component;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;

import com.cscc.android.wanr.R;
import com.isseiaoki.simplecropview.CropImageView;

import constant.Constants;

import immersion.ImmersedStatusBarActivity;

import io.dcloud.common.util.JSUtil;

import util.BitmapTools;

public class ImageCropActivity extends ImmersedStatusBarActivity {
    private CropImageView cropperView;

    private String callback;
    private String path;
    private boolean isCircle;
    /**
     * Only used when isCircle is false; they are passed straight to setCustomRatio.
     */
    private int xRatio, yRatio;

    /**
     * Static so the encoded crop outlives this activity until the caller reads it and calls
     * recycleEncodedImage.
     */
    public static String encodedImage;

    private View progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_cropper, getResources().getColor(R.color.sign_status_bar_color));

        // Must run before initCropperView, which reads path, isCircle and the ratios that this
        // call fills in.
        handleIntent();

        // 初始化cropperView
        initCropperView();
        // 初始化按钮
        initButtons();

        progressLayout = findViewById(R.id.activity_crop_view_progress_layout);
    }

    /**
     * 初始化CropperView
     */
    private void initCropperView() {
        cropperView = (CropImageView) findViewById(R.id.activity_image_cropper_view);
        if (isCircle) {
            cropperView.setCropMode(CropImageView.CropMode.CIRCLE);
        } else {
            cropperView.setCustomRatio(xRatio, yRatio);
        }
        cropperView.setImageBitmap(BitmapTools.readBitmap(path));
    }

    /**
     * 初始化按钮动作
     */
    private void initButtons() {
        Button backButton = (Button) findViewById(R.id.activity_image_cropper_back);
        Button finishButton = (Button) findViewById(R.id.activity_image_cropper_confirm);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressLayout(true, 300);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the UI thread because cropping, scaling and Base64 encoding can
                        // be slow. The crop is forced to 300x300 whatever its ratio, so a 2:1 crop
                        // is squeezed horizontally.
                        final String encodedImage = BitmapTools.bitmapToBase64(Bitmap.createScaledBitmap(cropperView.getCroppedBitmap(), 300, 300, false), 100);
                        Log.e("encodedImage size is ", encodedImage.length() + "");
                        // The JavaScript callback, setResult and finish are done back on the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With a callback the result goes to JavaScript and no result code
                                // is set; without one, the caller gets RESULT_OK and must fetch
                                // the static value.
                                if (callback != null) {
                                    JSUtil.execCallback(Constants.activityOpener, callback, Constants.BASE_64_IMAGE_PREFIX + encodedImage, JSUtil.OK, false);
                                } else {
                                    ImageCropActivity.encodedImage = encodedImage;
                                    setResult(RESULT_OK);
                                }

                                showProgressLayout(false, 300);
                                finish();
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * 处理传来的Intent
     */
    private void handleIntent() {
        Intent intent = getIntent();
        callback = intent.getStringExtra("callback");
        path = intent.getStringExtra("path").replace("file:", "");
        // The extras path, is_circle, x_ratio and y_ratio are required; a missing one throws
        // NullPointerException, and non-numeric ratios throw NumberFormatException. Only the exact
        // string "1" selects circle mode.
        isCircle = intent.getStringExtra("is_circle").equals("1");
        xRatio = Integer.parseInt(intent.getStringExtra("x_ratio"));
        yRatio = Integer.parseInt(intent.getStringExtra("y_ratio"));
    }

    /**
     * 获取被裁剪的图片
     */
    public static String getEncodedImage() {
        return encodedImage;
    }

    /**
     * 回收对裁剪图片的引用，让GC垃圾回收
     */
    public static void recycleEncodedImage() {
        ImageCropActivity.encodedImage = null;
    }

    /**
     * 显示隐藏progressLayout
     */
    private void showProgressLayout(boolean show, int milliSeconds) {
        // The visibility change is posted after the same delay as the animation. Fading in then
        // becomes VISIBLE, and fading out stays on screen until it ends before going GONE.
        if (show) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(milliSeconds);
            progressLayout.startAnimation(alphaAnimation);
            progressLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressLayout.setVisibility(View.VISIBLE);
                }
            }, milliSeconds);
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(milliSeconds);
            progressLayout.startAnimation(alphaAnimation);

            progressLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressLayout.setVisibility(View.GONE);
                }
            }, milliSeconds);
        }
    }
}
