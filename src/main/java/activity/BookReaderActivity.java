package activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import immersion.ImmersedStatusBarActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * 阅读 txt 电子书, 从给定的阅读进度 (文本的百分比 0-100) 开始
 */
public class BookReaderActivity extends ImmersedStatusBarActivity {

    private ScrollView mScrollView;
    private TextView mTextView;

    public static void loadTxtFile(Context context, String path, String progress, String action) {
        Intent intent = new Intent(context, BookReaderActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("progress", progress);
        intent.putExtra("action", action);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        mScrollView = new ScrollView(this);
        mTextView = new TextView(this);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTextView.setLineSpacing(0, 1.3f);
        mTextView.setPadding(padding, padding, padding, padding);
        mScrollView.addView(mTextView);
        setContentView(mScrollView);

        String path = getIntent().getStringExtra("path");
        try {
            mTextView.setText(readText(path));
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "无法打开文件", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        final float percent = parsePercent(getIntent().getStringExtra("progress"));
        // 布局完成后才能知道文字的位置
        mTextView.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = mTextView.getLayout();
                if (layout == null) {
                    return;
                }
                int offset = (int) (mTextView.getText().length() * percent / 100);
                int line = layout.getLineForOffset(offset);
                mScrollView.scrollTo(0, mTextView.getTotalPaddingTop() + layout.getLineTop(line));
            }
        });
    }

    private static String readText(String path) throws IOException {
        StringBuilder sb = new StringBuilder();
        Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8);
        try {
            char[] buf = new char[8192];
            int n;
            while ((n = reader.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }

    /**
     * The progress is a percentage of the text; anything unreadable counts as 0.
     */
    private static float parsePercent(String progress) {
        try {
            float percent = Float.parseFloat(progress);
            return Math.max(0, Math.min(100, percent));
        } catch (Exception e) {
            return 0;
        }
    }
}
