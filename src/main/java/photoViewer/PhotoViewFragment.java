/*
 * Shows one pager page: the image at the "url" argument is loaded by xUtils into a zoomable
 * PhotoView, with a placeholder, an error image and a scale-in animation. A tap on the image is
 * forwarded to the host activity, which must implement OnPhotoViewClickListener. onSave fulfils
 * Savable. It creates a folder on external storage, asks xUtils for the local file of the same url
 * and copies it there with ".jpg" appended. onSave reads url, which is set in onCreateView, so it
 * relies on the view having been created first.
 */
package photoViewer;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import base.App;

import com.bm.library.PhotoView;
import com.cscc.android.wanr.R;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PhotoViewFragment extends Fragment implements Savable {

    /**
     * Assigned in onCreateView before any listener or image load uses it.
     */
    private PhotoView mPhotoView;
    private String url;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_photo_view_pager, container, false);
        mPhotoView = (PhotoView) view.findViewById(R.id.fragment_photo_view_pager_image_view);
        mPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mPhotoView.enable();
        // Cast at tap time, so a host activity that does not implement OnPhotoViewClickListener
        // fails only when the photo is first tapped.
        mPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnPhotoViewClickListener) getActivity()).onClick();
            }
        });
        // The fragment must be created with an arguments bundle holding "url". Without it the view
        // is never returned and an IllegalArgumentException is thrown.
        url = getArguments().getString("url");
        if (url == null) {
            throw new IllegalArgumentException("you must pass image url to fragment!");
        }
        ImageOptions.Builder builder = new ImageOptions.Builder();
        // Grows from 70% to 100% around the view's centre (0.5 of its own width and height) over
        // 500 ms, with a decelerating curve. It is passed to the image options as the animation
        // for the loaded image.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setInterpolator(getActivity(), android.R.interpolator.decelerate_quint);
        builder.setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setLoadingDrawableId(R.drawable.place_holder)
                .setFailureDrawableId(R.drawable.loading_error)
                .setPlaceholderScaleType(ImageView.ScaleType.FIT_CENTER)
                .setAnimation(scaleAnimation)
                .setIgnoreGif(false);
        // Loads asynchronously. The loading drawable is shown first and is replaced by the image
        // or by the failure drawable.
        x.image().bind(mPhotoView, url, builder.build());
        return view;
    }

    @Override
    public void onSave() {
        String appDirectoryName = "Ecms";
        String photoDirectoryName = "saved_photos";
        // Resolves to "<external storage root>/Ecms/saved_photos/". The trailing separator lets a
        // file name be appended directly.
        final String savedDirectory = Environment.getExternalStorageDirectory().getPath()
                + File.separator + appDirectoryName + File.separator + photoDirectoryName + File.separator;
        try {
            File directory = new File(savedDirectory);
            // If the folder cannot be created, the user is told and no load is attempted.
            if (!directory.exists()) {
                if (!directory.mkdirs()) {
                    Toast.makeText(App.getAppContext(), "创建储存文件夹失败，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Asks xUtils for the file it holds for url, with default options (null). The result
            // arrives in the callback methods below.
            x.image().loadFile(url,null, new Callback.CacheCallback<File>() {
                @Override
                public boolean onCache(File result) {
                    return false;
                }

                @Override
                public void onSuccess(File result) {
                    // The saved name is the cached file's name plus ".jpg", so cache file "abc"
                    // becomes "abc.jpg". If copy returns false, no message is shown.
                    if (FileUtil.copy(result.getPath(), savedDirectory + result.getName() + ".jpg")) {
                        Toast.makeText(App.getAppContext(), "已保存到SD卡/Ecms/saved_photos/目录下", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.e("PhotoViewFragment", "从XUtils缓存中获取图片失败");
                    Toast.makeText(App.getAppContext(), "保存失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });

        } catch (SecurityException s) {
            s.printStackTrace();
            Log.e("保存失败", "无写入权限");
            Toast.makeText(App.getAppContext(), "无写入权限，请检查应用权限", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(App.getAppContext(), "保存失败", Toast.LENGTH_SHORT).show();
            Log.e("保存失败", "未知原因");
        }

    }

    /**
     * Implemented by the activity that hosts the pages (PhotoViewActivity) so that taps can toggle
     * its title bar.
     */
    interface OnPhotoViewClickListener {
        void onClick();
    }
}
