/*
 * Shows a full-screen pager of images whose URLs arrive as the serializable "urls" extra, opening
 * at the "current_item" index. Each page comes from a PhotoViewAdapter built from those URLs, and
 * every page change rewrites the "n/total" title. A tap on a photo reaches this activity through
 * OnPhotoViewClickListener.onClick and slides the title bar out or back in. While a slide runs,
 * isAnimating makes further taps do nothing. The save button asks the adapter's current fragment
 * to save itself through the Savable interface.
 */
package photoViewer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.cscc.android.wanr.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewActivity extends FragmentActivity implements PhotoViewFragment.OnPhotoViewClickListener {

    /**
     * The bar that changeTitleBarState slides. Its measured height is how far it moves.
     */
    private View titleBar;
    private TextView title;

    /**
     * Set true in onAnimationStart and false in onAnimationEnd by both slide listeners, so taps
     * during the 300 ms slide are ignored.
     */
    private boolean isAnimating;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The fullscreen flag is applied to the window before the content view is inflated, so the
        // pager starts without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置为全屏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        titleBar = findViewById(R.id.activity_photo_view_title_bar);
        title = (TextView) findViewById(R.id.activity_photo_view_title);

        View back = findViewById(R.id.activity_photo_view_back);
        View save = findViewById(R.id.activity_photo_view_save);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ViewPager viewPager = (ViewPager) findViewById(R.id.activity_photo_view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so the third of five pages shows "3/5".
                title.setText(String.format("%d/%d", position + 1, viewPager.getAdapter().getCount()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The extra must hold an ArrayList<String>; a missing "current_item" starts at page 0.
        ArrayList<String> urls = (ArrayList<String>) getIntent().getSerializableExtra("urls");
        int currentItem = getIntent().getIntExtra("current_item", 0);
        final PhotoViewAdapter adapter = new PhotoViewAdapter(getSupportFragmentManager(), urls);
        viewPager.setAdapter(adapter);
        // The title is set by hand because setCurrentItem only fires onPageSelected when the page
        // changes. With current_item 0 and 4 URLs no callback runs and this "1/4" stays; with
        // current_item 2 the listener replaces it with "3/4".
        title.setText(String.format("%d/%d", 1, adapter.getCount()));
        viewPager.setCurrentItem(currentItem);

        //保存
        save.setOnClickListener(new View.OnClickListener() {
            // Whatever fragment the adapter reports as current must implement Savable, or the cast
            // throws ClassCastException.
            @Override
            public void onClick(View v) {
                ((Savable) adapter.getCurrentFragment()).onSave();
            }
        });
    }

    /**
     * Walks a directory tree depth-first and appends every regular file whose name contains ".jpg"
     * anywhere to list, so "a.jpg.bak" also matches. A file passed as the root adds nothing.
     */
    private void searchFile(File file, List<File> list) {
        if (file.isDirectory()) {
            for (File item : file.listFiles()) {
                if (item.isFile() && item.getName().contains(".jpg")) {
                    list.add(item);
                } else if (item.isDirectory()) {
                    searchFile(item, list);
                }
            }
        }
    }

    /**
     * Called by each page fragment when its photo is tapped.
     */
    @Override
    public void onClick() {
        changeTitleBarState();
    }

    /**
     * Toggles the bar by its current visibility. The visibility changes only when the slide ends,
     * so the bar stays drawn while it moves.
     */
    private void changeTitleBarState() {
        if (isAnimating) {
            return;
        }
        if (titleBar.getVisibility() == View.VISIBLE) {
            // Hiding moves the bar from its place up by its full height over 300 ms, then marks it
            // GONE.
            Animation animation = new TranslateAnimation(0, 0, 0, -titleBar.getHeight());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    titleBar.setVisibility(View.GONE);
                    isAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation.setDuration(300);
            titleBar.startAnimation(animation);
        } else {
            // Showing starts the bar one height above its place and slides it down to 0, marking
            // it VISIBLE only at the end.
            Animation animation = new TranslateAnimation(0, 0, -titleBar.getHeight(), 0);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    titleBar.setVisibility(View.VISIBLE);
                    isAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation.setDuration(300);
            titleBar.startAnimation(animation);
        }
    }
}
