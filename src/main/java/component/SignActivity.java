/*
 * Signature pad: the user draws on a PaintView and can toggle the ink between black and red, cycle
 * the stroke width through 5, 10 and 20, or clear the canvas. Confirm encodes the drawing to
 * Base64 at quality 50 into a static field and finishes with RESULT_OK. Back finishes with
 * RESULT_CANCELED. The caller reads the result with getEncodedImage after RESULT_OK and releases
 * it with recycleEncodedImage.
 */
package component;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.cscc.android.wanr.R;
import com.lht.paintview.PaintView;

import immersion.ImmersedStatusBarActivity;

import util.BitmapTools;

public class SignActivity extends ImmersedStatusBarActivity implements View.OnClickListener {
    private ImageButton sizeButton, colorButton;
    private PaintView mPaintView;

    /**
     * False means black, matching the colour set in onCreate; each colour-button press flips it.
     */
    private boolean isRedColor = false;
    /**
     * Index 0, 1 or 2 into SIZE_LEVEL_0..2; it starts at 0 to match the width set in onCreate.
     */
    private int currentSize = 0;
    private final static int SIZE_LEVEL_0 = 5;
    private final static int SIZE_LEVEL_1 = 10;
    private final static int SIZE_LEVEL_2 = 20;

    /**
     * Kept static so the encoded signature survives finish() until the caller fetches and clears
     * it.
     */
    private static String encodedImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign, getResources().getColor(R.color.sign_status_bar_color));

        mPaintView = (PaintView) findViewById(R.id.activity_sign_paint_view);
        colorButton = (ImageButton) findViewById(R.id.activity_sign_button_color);
        sizeButton = (ImageButton) findViewById(R.id.activity_sign_button_size);
        Button backButton = (Button) findViewById(R.id.activity_sign_back);
        ImageButton clearButton = (ImageButton) findViewById(R.id.activity_sign_button_clear);
        ImageButton finishButton = (ImageButton) findViewById(R.id.activity_sign_button_confirm);

        backButton.setOnClickListener(this);
        sizeButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        // Initial pen state must agree with currentSize = 0 and isRedColor = false, or the first
        // button presses would skip a step.
        mPaintView.setStrokeWidth(SIZE_LEVEL_0);
        mPaintView.setColor(getResources().getColor(R.color.black));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_sign_back:
                onBackPressed();
                break;
            case R.id.activity_sign_button_color:
                if (isRedColor) {
                    mPaintView.setColor(getResources().getColor(R.color.black));
                    colorButton.setImageResource(R.drawable.ic_action_ic_action_ic_color_lens_white_48dp_dark);
                } else {
                    mPaintView.setColor(getResources().getColor(R.color.red));
                    colorButton.setImageResource(R.drawable.ic_action_ic_action_ic_color_lens_white_48dp_red);
                }

                // Flipped after the colour is applied, so the next press does the opposite change.
                isRedColor = !isRedColor;
                break;
            case R.id.activity_sign_button_size:
                // Cycles 0 -> width 10, index 1; 1 -> width 20, index 2; 2 -> width 5, index 0,
                // updating the button icon each time.
                if (currentSize < 1) {
                    mPaintView.setStrokeWidth(SIZE_LEVEL_1);
                    sizeButton.setImageResource(R.drawable.ic_action_ic_create_white_48dp_small);
                    currentSize += 1;
                } else if (currentSize < 2) {
                    mPaintView.setStrokeWidth(SIZE_LEVEL_2);
                    sizeButton.setImageResource(R.drawable.ic_action_ic_create_white_48dp_full);
                    currentSize += 1;
                } else {
                    mPaintView.setStrokeWidth(SIZE_LEVEL_0);
                    sizeButton.setImageResource(R.drawable.ic_action_ic_create_white_48dp_smallest);
                    currentSize = 0;
                }
                break;
            case R.id.activity_sign_button_clear:
                mPaintView.clear();
                break;
            case R.id.activity_sign_button_confirm:
                // The encoded string is stored before setResult and finish so it is ready when the
                // caller handles RESULT_OK.
                encodedImage = BitmapTools.bitmapToBase64(mPaintView.getBitmap(true), 50);
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity; the back button
        // in the layout also routes here.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    public static String getEncodedImage() {
        return encodedImage;
    }
    public static void recycleEncodedImage() {
        SignActivity.encodedImage = null;
    }
}
