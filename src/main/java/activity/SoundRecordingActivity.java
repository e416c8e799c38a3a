/*
 * Runs a voice-recording screen that records to one fixed file, plays it back and hands the result
 * to a web view through a callback. The flag tag is true while idle and false while recording, and
 * isRecording notes that a take exists; together they gate playback and saving. The record button
 * toggles between start and stop, and the chronometer, the rotating animation and the recorder are
 * changed in step each time. Saving opens a dialog whose listener sends the file path and the
 * chosen title to the stored callback and then closes the screen.
 */
package activity;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cscc.android.wanr.R;

import constant.Constants;

import immersion.ImmersedStatusBarActivity;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import java.io.File;

import org.json.JSONObject;

import util.recording.RecordSaveDialog;
import util.recording.UPlayer;
import util.recording.URecorder;

/**
 * 录音界面
 */

public class SoundRecordingActivity extends ImmersedStatusBarActivity{
	private Animation mAnimation;
	private URecorder recorder;
	private UPlayer player;
	private String path;
	/**
	 * True while idle and false while recording; it starts true, so the first tap on the record
	 * button starts a take.
	 */
	private boolean tag=true;//开始录制false
	/**
	 * Set once the first take starts and never cleared, so playback and saving stay allowed for
	 * the rest of the screen's life.
	 */
	private boolean isRecording; //是否录过
	// 图片
	private ImageView mImageView,mImageRecording,mImageSave,mImageAudition;//图片控件
	// 按钮控件
	private TextView mTextAudition,mTextSave;//按钮
	// 秒表
	private Chronometer mChronometer;
	private Button mButtonBack;
	private RecordSaveDialog mDialog;
	private static final String DIR_NAME = "/audioMsg/"; //存放录制音频的文件夹
	private static final String FILE_NAME = "msg.mp3";
	private IWebview activityOpener = null;
	private String activityOpenerCallback = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sound_recording);
		// The web view and callback id are copied once at creation from static fields of
		// Constants.
		activityOpener = Constants.activityOpener;
		activityOpenerCallback = Constants.activityOpenerCallback;
		initView();
		setListener();
		recording();
		/*
		 * 加载动画
		 * */
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.recording_set);
		LinearInterpolator lin = new LinearInterpolator();
		mAnimation.setInterpolator(lin);

	}

	/**
	 * Called with the title typed into the save dialog; it replies through the stored web view
	 * callback and then finishes the screen.
	 */
	private RecordSaveDialog.RecordSaveDialogListener mDialogListener = new RecordSaveDialog.RecordSaveDialogListener() {
		@Override
		public void onClick(String title) {
			// Builds a JSON object by hand, with JSONObject.quote escaping both values; a title
			// Memo gives {"file":"…msg.mp3","name":"Memo"}.
			JSUtil.execCallback(activityOpener, activityOpenerCallback, "{\"file\":" + JSONObject.quote(path) + ",\"name\":" + JSONObject.quote(title) + "}", JSUtil.OK, false);
			finish();
		}
	};


	private void recording() {
		// path first holds the folder so it can be created, then gets the file name added; every
		// take writes to the same file.
		path = Environment.getExternalStorageDirectory().getAbsolutePath() + DIR_NAME;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		path = path + FILE_NAME;
		Log.d("===path====", path);
		recorder = new URecorder(path);
	}

	private void initView() {
		mImageView = (ImageView) findViewById(R.id.iv_rotation);
		mImageRecording = (ImageView) findViewById(R.id.iv_recording);
		mChronometer = (Chronometer) findViewById(R.id.recording_chronometer);
		mTextAudition = (TextView) findViewById(R.id.tv_audition);
		mTextSave = (TextView) findViewById(R.id.tv_save);
		mButtonBack = (Button) findViewById(R.id.recording_btnBack);
		mImageAudition = (ImageView) findViewById(R.id.iv_audition);
		mImageSave = (ImageView) findViewById(R.id.iv_save);
		// 录音超过20分钟自动停止
		mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// 20 * 60 * 1000 = 1,200,000 ms since the base set at start; the check runs on
				// each tick, so recording stops on the first tick past twenty minutes.
				if (SystemClock.elapsedRealtime() - chronometer.getBase() > (20 * 60 * 1000)) {
					chronometer.stop();
					mImageRecording.setImageDrawable(getResources().getDrawable(R.drawable.a_voice));
					mImageView.clearAnimation();
					recorder.stop();//停止录音
					tag = true;
					Toast.makeText(SoundRecordingActivity.this, "已到录音最长时间", Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	private void setListener() {
		// 开始录制
		mImageRecording.setOnClickListener(mClickListener);
		// 试听
		mTextAudition.setOnClickListener(mClickListener);
		// 保存
		mTextSave.setOnClickListener(mClickListener);

		mButtonBack.setOnClickListener(mClickListener);
		mImageAudition.setOnClickListener(mClickListener);
		mImageSave.setOnClickListener(mClickListener);
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			/**
			 * 录制
			 */
			case R.id.iv_recording:
				if (tag) {
					// The microphone is probed before every start, not only the first.
					Boolean hasPermission = isHasAudioRecordPermission(SoundRecordingActivity.this);
					if (hasPermission) {
						isRecording = true;
						mImageRecording.setImageDrawable(getResources().getDrawable(R.drawable.a_paly));
						// Resetting the base makes the display and the time limit count from zero
						// for this take.
						mChronometer.setBase(SystemClock.elapsedRealtime());
						mChronometer.start();
						recorder.start();//开始录音
						mImageView.startAnimation(mAnimation); // 开始动画
						tag = false;
					} else {
						Toast.makeText(SoundRecordingActivity.this, "请到设置里面开启录音权限", Toast.LENGTH_LONG).show();
					}

				} else {
					mImageRecording.setImageDrawable(getResources().getDrawable(R.drawable.a_voice));
					mChronometer.stop();
					mImageView.clearAnimation();
					recorder.stop();//停止录音
					tag = true;
					// The length is only logged here; nothing else reads it.
					String chronometerTime = getChronometerSeconds(mChronometer);//获取录音时长
					Log.d("==chronometerSeconds===", chronometerTime);

				}
				break;
			/**
			 * 试听
			 */
			case R.id.tv_audition:
			case R.id.iv_audition:
				// Playback needs both an idle recorder and an existing take; each tap creates a
				// new UPlayer on the same file.
				if (tag && isRecording) { //未录制, 已录制过, 才可试听
					player = new UPlayer(path);
					player.start();
					// 试听过程中, 屏蔽试听按钮
					mImageAudition.setClickable(false);
					mTextAudition.setClickable(false);
					player.mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							//试听完毕, 不屏蔽试听按钮
							mImageAudition.setClickable(true);
							mTextAudition.setClickable(true);
						}
					});
				} else if (!tag) {
					Toast.makeText(SoundRecordingActivity.this, "录音未结束", Toast.LENGTH_SHORT).show();
				} else if (!isRecording) {
					Toast.makeText(SoundRecordingActivity.this, "还未录音", Toast.LENGTH_SHORT).show();
				}
				break;
			/*
			 * 保存
			 * */
			case R.id.tv_save:
			case R.id.iv_save:

				if (tag && isRecording) { //未录制, 已录制过, 才可保存
					// The dialog gets mDialogListener, so confirming it ends this screen.
					mDialog = new RecordSaveDialog(SoundRecordingActivity.this, mDialogListener);
					mDialog.show();
				} else if (!tag) {
					Toast.makeText(SoundRecordingActivity.this, "录音未结束", Toast.LENGTH_SHORT).show();
				} else if (!isRecording) {
					Toast.makeText(SoundRecordingActivity.this, "还未录音", Toast.LENGTH_SHORT).show();
				}
				break;
			/**
			 * 返回
			 */
			case R.id.recording_btnBack:
				// The recorder is stopped only if a take is running.
				if (!tag) {
					mChronometer.stop();
					recorder.stop();//停止录音
				}
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Checks microphone access by briefly starting a 44.1 kHz stereo 16-bit capture rather than by
	 * asking for a permission flag.
	 */
	public static Boolean isHasAudioRecordPermission(Context context) {


		int audioSource = MediaRecorder.AudioSource.MIC;
		//设置参数
		//采样频率
		int sampleRateInHz = 44100; //CD音质
		//输入立体声
		int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
		//音频数据格式:PCM 16位每个样本。保证设备支持。PCM 8位每个样本。不一定能得到设备支持。
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		int bufferSizeInBytes = 0;
		AudioRecord audioRecord;
		// The smallest buffer the device accepts for these settings is enough, since no audio is
		// read.
		bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
		audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);

		// startRecording can throw IllegalStateException; it is caught so that the state check
		// below decides the answer.
		try{
			audioRecord.startRecording();

		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// If the capture did not reach the recording state, the probe reports false; in both
		// branches the AudioRecord is released.
		if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			audioRecord.release();
			return false;
		} else {
			audioRecord.stop();
			audioRecord.release();
			return true;
		}
	}

	// 获取秒表时间(秒)
	public static String getChronometerSeconds(Chronometer chronometer) {
		String time = chronometer.getText().toString();
		String timeString = "";
		// Parses the chronometer's text: "1:02:03" has 7 characters and gives 3600 + 120 + 3 =
		// 3723; "02:05" has 5 and gives 125; text of any other length gives "0".
		if (time.length() == 7) {
			// H:MM:SS
			String[] temp = time.split(":");
			int hour = (Integer.parseInt(temp[0])) * 3600;
			int minute = (Integer.parseInt(temp[1])) * 60;
			int second = Integer.parseInt(temp[2]);
			timeString = String.valueOf(hour + minute + second);
		} else if (time.length() == 5) {
			// MM:SS
			String[] temp = time.split(":");
			int minute = (Integer.parseInt(temp[0])) * 60;
			int second = Integer.parseInt(temp[1]);
			timeString = String.valueOf(minute + second);
		} else {
			timeString = String.valueOf(0);
		}
		return timeString;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key pressed during a take stops it and resets the controls before the default key
		// handling runs.
		if (!tag) {
			mImageRecording.setImageDrawable(getResources().getDrawable(R.drawable.a_voice));
			mChronometer.stop();
			mImageView.clearAnimation();
			recorder.stop();//停止录音
			tag = true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// A recording still in progress when the screen goes is stopped, so the microphone and the file are released.
		if (!tag) {
			recorder.stop();//停止录音
		}
		super.onDestroy();
	}
}
