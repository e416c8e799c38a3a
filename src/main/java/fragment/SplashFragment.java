/*
 * A splash screen fragment shows the current community name with a scale animation while a
 * circular countdown runs. When the countdown ends, the fragment removes itself from its activity
 * with a fade, which uncovers the content beneath it. ImmersedPandoraEntryActivity.onCreateSplash
 * adds it over the activity's content.
 */
package fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.cscc.android.wanr.R;

import util.SPUtils;

import view.circleloading.CircleCountdownView;

public class SplashFragment extends Fragment {

    View contentView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The container is passed only to supply layout params; with attachToRoot false, the
        // fragment manager attaches the returned view itself.
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_splash,container,false);
        CircleCountdownView numView = (CircleCountdownView)contentView.findViewById(R.id.fragment_splash_circle_countdown_view);

        TextView title = (TextView)contentView.findViewById(R.id.activity_splash_title);
        // The title text is the community name currently stored through SPUtils.
        title.setText(SPUtils.getInstance(getActivity()).getCurrentCommunityName(getActivity()));
        Animation scaleAnim = AnimationUtils.loadAnimation(getActivity(),R.anim.activity_splash_title);
        title.startAnimation(scaleAnim);

        numView.start();

        numView.setCountdownFinishListener(new CircleCountdownView.OnCountdownFinishListener() {
            @Override
            public void onFinish() {
                // The removal goes through the activity's fragment manager, the same manager
                // onCreateSplash used to add this fragment.
                getActivity().getFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                        .remove(SplashFragment.this)
                        .commit();
            }
        });

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
