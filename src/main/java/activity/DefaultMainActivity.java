package activity;

import immersion.ImmersedPandoraEntryActivity;

/**
 * 启动页面
 */
public class DefaultMainActivity extends ImmersedPandoraEntryActivity {
}
