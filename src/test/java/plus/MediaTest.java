/*
 * Tests the media and file features a page can reach: cropping, signature pad, camera capture,
 * album and file pickers, audio recording, the photo viewer and the date picker. The main activity
 * starts in @Before. ecms opens one web window on first use and calls its EcmsPlus methods by
 * reflection. screen and end build and close the activity that window started and pass its result
 * back. url and answer read what the page received. Images are checked by decoding the base64 the
 * page gets and sampling pixels of the striped PNGs that png draws.
 */
package plus;

import static com.cscc.android.wanr.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import activity.*;
import android.app.*;
import android.content.Intent;
import android.database.*;
import android.graphics.*;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;
import com.nbsp.materialfilepicker.ui.FilePickerActivity;
import com.pizidea.imagepicker.ImagesGridActivity;
import com.sun.net.httpserver.HttpServer;
import component.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import photoViewer.*;
import testutil.AppRule;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaTest.Mic.class)
public class MediaTest {
	// a microphone (Robolectric's buffer size misfits stereo), refused unless start is 0
	@Implements(AudioRecord.class)
	public static class Mic {
		/**
		 * Static, so a value set in one test carries over to later ones; the recording test sets
		 * it back to 0 after refusing.
		 */
		static int start;
		/**
		 * A fixed 4096 bytes keeps the minimum buffer size positive for every rate, channel and
		 * format.
		 */
		@Implementation protected static int native_get_min_buff_size(int rate, int channels, int format) { return 4096; }
		@Implementation protected int native_start(int event, int session) { return start; }
	}

	static final int B = Color.BLUE, G = Color.GREEN, W = Color.WHITE, K = Color.BLACK;
	AppRule app = new AppRule();
	/**
	 * ext is the external storage root, where recordings, saved photos and picked files live. dir
	 * is filled in by start.
	 */
	File ext = Environment.getExternalStorageDirectory(), dir;
	Activity win;
	WebView wv;

	@Before
	public void start() {
		app.start();
		dir = app.main.getCacheDir();
	}

	// calls EcmsPlus of a web window the page opened
	void ecms(String m, Object arg) throws Exception {
		// Opens the web window on first use only, so every call in one test goes to the same
		// window and WebView.
		if (win == null) {
			app.call("startWebview", "[\"w\",\"a.html\",\"true\",\"\",\"\"]");
			win = AppRule.next(app.main, SDKWebViewActivity.class);
			wv = AppRule.findWebView(win.getWindow().getDecorView());
		}
		Object ep = shadowOf(wv).getJavascriptInterface("EcmsPlus");
		// Looks up a public method whose single parameter type is exactly arg's class. Array
		// arguments must therefore be passed as String[].
		ep.getClass().getMethod(m, arg.getClass()).invoke(ep, arg);
	}

	String url() { return shadowOf(wv).getLastLoadedUrl(); }

	Activity screen(Class<? extends Activity> c) {
		// Builds the activity the window last started for a result, using that same intent, so the
		// result can be matched when it is handed back.
		return Robolectric.buildActivity(c, shadowOf(win).getNextStartedActivityForResult().intent).setup().get();
	}

	// runs the main looper until ok, at most 5 s
	static void await(java.util.function.BooleanSupplier ok) {
		// 250 tries of 20 ms give the 5 s limit. The final assertTrue fails the test if ok never
		// held.
		for (int i = 0; i < 250 && !ok.getAsBoolean(); i++) AppRule.idle(20);
		assertTrue(ok.getAsBoolean());
	}

	// clicks id, which closes a, and hands its result to the window
	void end(Activity a, int id) {
		a.findViewById(id).performClick();
		await(a::isFinishing);
		// Uses the child's own intent as the request intent, which is the intent screen built it
		// from.
		shadowOf(win).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	// clicks id; the toast it shows, if any
	static String tap(Activity a, int id) {
		// Resetting first makes a null return mean the click showed no toast.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	static ViewGroup content(Window w) {
		// The first child of the content frame is the root layout of the activity or dialog.
		return (ViewGroup) ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0);
	}

	// stripes: blue quarter, green half, red quarter
	static String png(File f, int w, int h) throws IOException {
		int[] px = new int[w * h];
		// The column x = i % w picks the colour. For w = 400, x below 100 is blue, x below 300 is
		// green, and the rest is red.
		for (int i = 0; i < px.length; i++) px[i] = i % w < w / 4 ? B : i % w < w * 3 / 4 ? G : Color.RED;
		try (FileOutputStream o = new FileOutputStream(f)) {
			Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return f.getPath();
	}

	// the image of text, which starts with start;base64,
	static Bitmap image(String text, String start) {
		assertTrue(text, text.startsWith(start + ";base64,"));
		// Takes the text after "base64," up to the next single quote, which closes the data inside
		// a javascript call.
		byte[] b = Base64.decode(text.split("base64,")[1].split("'")[0], 0);
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	// pixels at (x, y) pairs
	static List<Integer> px(Bitmap bm, int... xy) {
		List<Integer> r = new ArrayList<>();
		for (int i = 0; i < xy.length; i += 2) r.add(bm.getPixel(xy[i], xy[i + 1]));
		return r;
	}

	// the page's answers until the progress dialog closes (at most 5 s)
	List<String> answers() throws InterruptedException {
		Dialog d = ShadowDialog.getLatestDialog();
		List<String> seen = new ArrayList<>(Collections.singleton(url()));
		// Runs main-looper tasks one at a time and records each new URL, so every answer is kept
		// even when a later one overwrites the page's last URL. It sleeps 5 ms when the looper is
		// idle so worker threads can post.
		for (long end = System.currentTimeMillis() + 5000; d.isShowing() && System.currentTimeMillis() < end; ) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
			else shadowOf(Looper.getMainLooper()).runOneTask();
			if (!seen.contains(url())) seen.add(url());
		}
		assertFalse(d.isShowing());
		// Drops the URL that was present before the wait, leaving only the new answers in order.
		return seen.subList(1, seen.size());
	}

	// the message of the last callback, an OK one for id
	String answer(String id) throws Exception {
		String s = app.script();
		assertTrue(s, s.startsWith("plus.bridge.callbackFromNative(\"" + id + "\",{\"status\":1"));
		// Parses the JSON object between the first brace and the closing ");". It then turns
		// escaped slashes back into plain ones so paths compare directly.
		return new JSONObject(s.substring(s.indexOf('{'), s.length() - 2)).get("message").toString().replace("\\/", "/");
	}

	@Test
	public void sysCropImageAnswersCircleCrop() throws Exception {
		// The answer is a PNG whose corner at (2, 2) is fully transparent while points across the
		// middle row are green, which the test name calls a circle crop.
		app.call("sysCropImage", "[\"c\",\"file:" + png(new File(dir, "a.png"), 400, 200) + "\",\"1\",\"1\",\"1\"]");
		Activity crop = AppRule.next(app.main, ImageCropActivity.class);
		tap(crop, activity_image_cropper_confirm);
		await(crop::isFinishing);
		assertEquals(Arrays.asList(0, G, G, G), px(image(answer("c"), "data:image/png"), 2, 2, 150, 150, 8, 150, 291, 150));
	}

	@Test
	public void imageCropperCropsByRatioTo300AndBackCancels() throws Exception {
		String path = png(new File(dir, "a.png"), 400, 200);
		ecms("imageCropper", new String[]{"onCrop", "file:" + path, "0", "3", "2"});
		end(screen(ImageCropActivity.class), activity_image_cropper_confirm);
		Bitmap bm = image(url(), "javascript:onCrop('data:image/png");
		// A 3:2 crop of the 400 by 200 source is answered 300 pixels high.
		assertEquals(300, bm.getHeight());
		assertEquals(Arrays.asList(B, G, G, Color.RED), px(bm, 10, 150, 60, 150, 240, 150, 290, 150)); // x 50..350
		ecms("imageCropper", new String[]{"onBack", path, "0", "1", "1"});
		end(screen(ImageCropActivity.class), activity_image_cropper_back);
		// Leaving with back makes no call to onBack.
		assertFalse(url().contains("onBack"));
	}

	static void stroke(View v, int y) {
		// A horizontal line from x 10 to x 200 at height y, sent as a down event and then an up
		// event.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, y, 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // strokes are drawn on a Canvas
	public void signPickerDrawsColourAndWidthClearsAndBackGivesMinusOne() throws Exception {
		ecms("signPicker", "onSign");
		Activity s = screen(SignActivity.class);
		View pad = s.findViewById(activity_sign_paint_view);
		stroke(pad, 20);
		// Clear wipes the first stroke, so the pixel on its line must read white.
		tap(s, activity_sign_button_clear);
		stroke(pad, 50); // black, 5
		// One press each of colour and size makes the next stroke red 0xffe53935 and wider.
		tap(s, activity_sign_button_color);
		tap(s, activity_sign_button_size);
		stroke(pad, 100); // red, 10
		end(s, activity_sign_button_confirm);
		// Samples down x 99: y 20 is cleared to white, y 50 is black but y 53 is already white,
		// and the red stroke at 100 still covers 104 but not 107, so the second stroke is drawn
		// thicker.
		assertEquals(Arrays.asList(W, K, W, 0xffe53935, W), px(image(url(), "javascript:onSign('data:image/png"),
				99, 20, 99, 50, 99, 53, 99, 104, 99, 107));
		ecms("signPicker", "onSign2");
		end(screen(SignActivity.class), activity_sign_back);
		// Leaving with back answers the string -1.
		assertEquals("javascript:onSign2('-1')", url());
	}

	@Test
	public void capturePictureSendsBase64AndRemovesFile() throws Exception {
		ecms("capturePicture", "onCap");
		Intent cam = shadowOf(win).getNextStartedActivityForResult().intent;
		// The camera intent names the output file in EXTRA_OUTPUT, and the test writes the photo
		// there itself.
		File f = new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		png(f, 40, 20);
		shadowOf(win).receiveResult(cam, Activity.RESULT_OK, null);
		List<String> got = answers();
		// The answer keeps the 40 pixel width with an empty first argument, and the photo file is
		// deleted after it is sent.
		assertEquals(40, image(got.get(0), "javascript:onCap('','data:image/jpg").getWidth());
		assertFalse(f.exists());
		ecms("capturePicture", "onCap2"); // a camera that answers an intent without an address
		png(f, 30, 20);
		// The result carries an empty intent instead of null. The photo is written to the same
		// path f again, and the answer shows it was still read.
		shadowOf(win).receiveResult(shadowOf(win).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertEquals(30, image(answers().get(0), "javascript:onCap2('','data:image/jpg").getWidth());
	}

	@Test
	public void albumPickerSendsEachChosenImageUpToLimitWhileCounting() throws Exception {
		String[] p = new String[3];
		for (int i = 0; i < 3; i++) p[i] = png(new File(dir, i + ".png"), 40, 8);
		// Serves the three files as rows of the media provider, one path per row, so the image
		// grid lists them.
		ShadowContentResolver.registerProviderInternal("media", new FileProvider() { // MediaStore of p
			public Cursor query(Uri u, String[] c, String s, String[] a, String o) {
				MatrixCursor m = new MatrixCursor(c);
				for (String f : p) m.addRow(new Object[]{f});
				return m;
			}
		});
		// The second argument caps the choice at 2 images.
		ecms("albumPicker", new String[]{"onPick", "2"});
		ViewGroup root = content(AppRule.next(win, ImagesGridActivity.class).getWindow());
		// Clicks all three images, yet only two answers come back, in the order of p.
		for (int i = 0; i < 3; i++) shadowOf((ListView) root.getChildAt(1)).performItemClick(i);
		root.getChildAt(0).performClick();
		ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
		List<String> got = answers();
		assertEquals(2, got.size());
		// The progress dialog advanced once for each image sent.
		assertEquals(2, d.getProgress());
		// Each answer names the source path and carries a JPEG data URL; image fails if either is
		// missing.
		for (int i = 0; i < 2; i++) image(got.get(i), "javascript:onPick('" + p[i] + "','data:image/jpg");
	}

	@Test
	public void audioRecorderSendsPathAndLength() throws Exception {
		ecms("audioRecorder", "onRec");
		AppRule.idle(0);
		ViewGroup box = content(ShadowDialog.getLatestDialog().getWindow());
		// The dialog's second child starts recording and, pressed again, stops it; the third child
		// sends. Advancing the clock 3 s in between makes the answered length 3.
		box.getChildAt(1).performClick();
		AppRule.idleFor(Duration.ofSeconds(3));
		box.getChildAt(1).performClick();
		box.getChildAt(2).performClick();
		// The file goes into the window's cache dir, named record_ plus digits with .m4a.
		assertTrue(url(), url().matches("javascript:onRec\\('" + win.getCacheDir() + "/record_\\d+\\.m4a','3'\\)"));
	}

	@Test
	public void photoViewerPagesHidesTitleAndSaves() throws Exception {
		// A local HTTP server on a free port serves files from dir by request path, so the viewer
		// loads real images over the network.
		HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		srv.createContext("/", ex -> {
			byte[] b = Files.readAllBytes(new File(dir, ex.getRequestURI().getPath()).toPath());
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		srv.start();
		String u = "\"http://127.0.0.1:" + srv.getAddress().getPort() + "/";
		// Widths 8, 9 and 10 tell the three images apart once they are loaded.
		for (int i = 0; i < 3; i++) png(new File(dir, i + ".png"), 8 + i, 8);
		// Opens at index 1, so the title starts as 2/3.
		app.call("photoViewer", "[1,[" + u + "0.png\"," + u + "1.png\"," + u + "2.png\"]]");
		PhotoViewActivity pv = AppRule.next(app.main, PhotoViewActivity.class);
		TextView title = pv.findViewById(activity_photo_view_title);
		assertEquals("2/3", title.getText().toString());
		ViewPager pager = pv.findViewById(activity_photo_view_pager);
		pager.setCurrentItem(2);
		assertEquals("3/3", title.getText().toString());
		// The current fragment's view is the ImageView for the third image, which is 10 pixels
		// wide.
		ImageView shown = (ImageView) ((PhotoViewAdapter) pager.getAdapter()).getCurrentFragment().getView();
		await(() -> Optional.ofNullable(shown.getDrawable()).map(d -> d.getIntrinsicWidth()).orElse(0) == 10); // loaded (sooner: cache locked)
		tap(pv, activity_photo_view_save);
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		srv.stop(0);
		assertEquals("已保存到SD卡/Ecms/saved_photos/目录下", ShadowToast.getTextOfLatestToast());
		// The saved file must equal 2.png byte for byte.
		File saved = new File(ext, "Ecms/saved_photos").listFiles()[0];
		assertArrayEquals(Files.readAllBytes(new File(dir, "2.png").toPath()), Files.readAllBytes(saved.toPath()));
		// Tapping the image hides the title bar once a second of main-looper time has passed.
		shown.performClick();
		AppRule.idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, pv.findViewById(activity_photo_view_title_bar).getVisibility());
	}

	SoundRecordingActivity recorder(String callback) {
		app.call("startRecording", "[\"" + callback + "\"]");
		return AppRule.next(app.main, SoundRecordingActivity.class);
	}

	@Test
	public void startRecordingRecordsAuditionsSavesAndBackStops() throws Exception {
		SoundRecordingActivity rec = recorder("r");
		// Before anything is recorded, save and audition show the same toast.
		assertEquals("还未录音", tap(rec, tv_save));
		assertEquals("还未录音", tap(rec, iv_audition));
		// native_start now fails, so the record button shows the permission toast and nothing is
		// recorded.
		Mic.start = -1;
		assertEquals("请到设置里面开启录音权限", tap(rec, iv_recording));
		assertEquals("还未录音", tap(rec, tv_save)); // nothing recorded
		Mic.start = 0;
		// A working start shows no toast. While recording, audition and save are refused with
		// another toast.
		assertNull(tap(rec, iv_recording));
		assertEquals("录音未结束", tap(rec, tv_audition));
		assertEquals("录音未结束", tap(rec, iv_save));
		// The second press stops the recording, after which audition shows no toast.
		tap(rec, iv_recording);
		assertNull(tap(rec, tv_audition));
		tap(rec, tv_save);
		Dialog d = ShadowDialog.getLatestDialog();
		// Confirming with an empty name shows a toast and keeps the dialog open. Once a name is
		// entered, the same button closes both the dialog and the activity.
		d.findViewById(negativeButton).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(edit_recording_name)).setText("会议");
		d.findViewById(negativeButton).performClick();
		assertFalse(d.isShowing());
		assertTrue(rec.isFinishing());
		// The answer names the file audioMsg/msg.mp3 under external storage together with the
		// entered title.
		assertEquals("{\"file\":\"" + ext + "/audioMsg/msg.mp3\",\"name\":\"会议\"}", answer("r"));

		rec = recorder("r2");
		tap(rec, iv_recording);
		// A volume-up key while recording stops it, so audition then shows no toast.
		rec.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertNull(tap(rec, iv_audition)); // the key stopped it
		tap(rec, iv_recording);
		// Reads private fields by reflection to show that back stops the recorder and sets its
		// mRecorder to null.
		Object voice = getField(rec, "recorder");
		assertNotNull(getField(voice, "mRecorder"));
		tap(rec, recording_btnBack);
		assertNull(getField(voice, "mRecorder")); // stopped and released
		assertTrue(rec.isFinishing());
	}

	@Test
	public void pickFilesFiltersByTypeAndCount() throws Exception {
		new File(ext, "d").mkdirs();
		// Each file is 1536 bytes, which is answered as 1.5 KB; e.pdf sits in the subfolder d.
		for (String n : "a.PDF b.txt c.doc d/e.pdf".split(" ")) Files.write(new File(ext, n).toPath(), new byte[1536]);
		app.call("pickFiles", "[\"f\",[\"pdf\",\"txt\"],2]");
		ViewGroup root = content(AppRule.next(app.main, FilePickerActivity.class).getWindow());
		ListView list = (ListView) root.getChildAt(1);
		// The three entries are a.PDF, b.txt and the folder d, with c.doc left out, so the
		// extension filter ignores case.
		assertEquals(3, list.getCount()); // not c.doc
		// All three entries are clicked, but the limit of 2 leaves only a.PDF and b.txt in the
		// answer.
		for (int i = 0; i < 3; i++) shadowOf(list).performItemClick(i);
		root.getChildAt(0).performClick();
		String f = "{\"name\":\"%s\",\"path\":\"" + ext + "/%1$s\",\"size\":\"1.5 KB\"}";
		assertEquals("[" + String.format(f, "a.PDF") + "," + String.format(f, "b.txt") + "]", answer("f"));
	}

	@Test
	public void filesPickerAnswersTheChosenFiles() throws Exception {
		// 2048 bytes each, which is shown as 2 KB.
		for (String n : "a.txt b.doc c.pdf".split(" ")) Files.write(new File(ext, n).toPath(), new byte[2048]);
		ecms("filesPicker", "onFiles");
		Activity picker = screen(FilePickerActivity.class);
		ViewGroup root = content(picker.getWindow());
		shadowOf((ListView) root.getChildAt(1)).performItemClick(0);
		// In the list's order, items 0 and 2 are a.txt and c.pdf.
		shadowOf((ListView) root.getChildAt(1)).performItemClick(2);
		root.getChildAt(0).performClick();
		// The result goes back by hand because screen built the picker outside a normal start.
		shadowOf(win).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		String f = "{\"name\":\"%s\",\"path\":\"" + ext + "/%1$s\",\"size\":\"2 KB\"}";
		assertEquals("javascript:onFiles([" + String.format(f, "a.txt") + "," + String.format(f, "c.pdf") + "])",
				url().replace("\\/", "/"));
	}

	@Test
	public void datePickerAnswersTheSetDay() throws Exception {
		ecms("datePicker", "onDate");
		AppRule.idle(0);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar today = Calendar.getInstance();
		// The dialog opens on today's day of the month.
		assertEquals(today.get(Calendar.DAY_OF_MONTH), d.getDatePicker().getDayOfMonth());
		// Month index 0 is January, so the answer shows month 01, zero-padded like the day.
		d.updateDate(2026, 0, 5);
		d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		AppRule.idle(0);
		assertEquals("javascript:onDate(\"2026-01-05\")", url());
	}
}
