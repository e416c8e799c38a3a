/*
 * Builds, in code, the page shown when loading fails: a centred message above a row with back and
 * reload buttons, on the shared white page from LoadingFragment.page. Both buttons forward to the
 * host activity through Loadable, as onBackClick or onReloadClick. If the host does not implement
 * Loadable, the click does nothing.
 */
package webviewLoading;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 页面加载失败: 返回或重新加载, 交给宿主 Activity (Loadable) 处理
 */
public class LoadingFailedFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = LoadingFragment.page(getActivity());

        TextView text = new TextView(getActivity());
        text.setText("页面加载失败, 请检查网络");
        text.setGravity(Gravity.CENTER);
        layout.addView(text);

        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        Button back = new Button(getActivity());
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is checked at click time. A detached fragment gets null here, which
                // fails instanceof, so the click is ignored.
                if (getActivity() instanceof Loadable) {
                    ((Loadable) getActivity()).onBackClick();
                }
            }
        });
        Button reload = new Button(getActivity());
        reload.setText("重新加载");
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof Loadable) {
                    ((Loadable) getActivity()).onReloadClick();
                }
            }
        });
        buttons.addView(back);
        buttons.addView(reload);
        layout.addView(buttons);
        return layout;
    }
}
