/*
 * Tests the openEbook bridge call, whose arguments are callback id, download URL, file name,
 * progress and mode. A text file already under eBook on external storage opens in
 * BookReaderActivity, scrolled to the progress percentage; a PDF opens in LoadingPDFActivity. A
 * missing file is downloaded from a local HttpServer behind a progress dialog and then opened.
 * Empty, missing or refused downloads, and bad names or an empty URL, give a status 9 error
 * callback instead. Helpers write book files, build the expected error script, poll with a
 * timeout, and build a minimal PDF by hand.
 */
package plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.BookReaderActivity;
import activity.LoadingPDFActivity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.cscc.android.wanr.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.AppRule;

@RunWith(RobolectricTestRunner.class)
public class EbookTest {

    private static File book(String name, byte[] content) throws Exception {
        // Paths are relative to external storage: 'eBook/a.txt' is where the reader's path points,
        // and 'x.txt' lies just outside eBook.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    private static String error(String id, String text) {
        // Status 9 with keepCallback false is the one-shot error form the bridge script receives.
        return "plus.bridge.callbackFromNative(\"" + id + "\",{\"status\":9,\"message\":\"" + text + "\",\"keepCallback\":false});";
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to five seconds of wall time, running the main looper each round. Progress
        // and dialog changes come from work that finishes off the test thread.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            AppRule.idle(0);
            Thread.sleep(20);
        }
        // Asserts once more, so a timeout fails the test instead of passing quietly.
        assertTrue(done.getAsBoolean());
    }

    /** A two-page PDF, by hand (PdfDocument has no native side here). */
    private static byte[] pdf() {
        String page = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 300] >>";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>", page, page};
        // The xref table starts with the free entry for object 0 and lists five entries, objects 0
        // to 4.
        StringBuilder sb = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 5\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            // Each entry holds the byte offset where its object starts, padded to ten digits.
            // Object 1 starts at 9, right after the 9-byte '%PDF-1.4\n' header.
            xref.append(String.format("%010d 00000 n \n", sb.length()));
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        // startxref must give the table's own offset, which is the length of the header plus all
        // objects.
        int at = sb.length();
        return sb.append(xref).append("trailer\n<< /Size 5 /Root 1 0 R >>\nstartxref\n").append(at).append("\n%%EOF\n")
                .toString().getBytes();
    }

    @Test
    public void localBookOpensReaderAtProgress() throws Exception {
        AppRule app = new AppRule().start();
        StringBuilder text = new StringBuilder();
        // 400 numbered lines make the text tall enough to scroll, so progress 50 should land near
        // the middle.
        for (int i = 0; i < 400; i++) text.append("第").append(i).append("行\n");
        File txt = book("eBook/a.txt", text.toString().getBytes("UTF-8"));
        app.call("openEbook", "[\"e1\",\"\",\"a.txt\",\"50\",\"read\"]");
        BookReaderActivity reader = AppRule.next(app.main, BookReaderActivity.class);
        assertEquals(txt.getPath(), reader.getIntent().getStringExtra("path"));
        AppRule.idle(0);
        ScrollView scroll = (ScrollView) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
        int height = scroll.getChildAt(0).getHeight();
        // Allows a tenth of the content height either side of half way.
        assertTrue(scroll.getScrollY() + " of " + height, Math.abs(scroll.getScrollY() - height / 2) < height / 10);

        book("eBook/b.pdf", pdf());
        app.call("openEbook", "[\"e2\",\"\",\"b.pdf\",\"1\",\"read\"]");
        Intent pdf = shadowOf(app.main).getNextStartedActivity();
        assertEquals(LoadingPDFActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("b.pdf", pdf.getStringExtra("pdfTitle"));
        // Progress reaches the PDF activity as the same string it was passed.
        assertEquals("1", pdf.getStringExtra("progress"));
    }

    @Test
    public void missingBookDownloadsWithProgressThenOpensEmptyBodyFails() throws Exception {
        byte[] body = new byte[2048];
        Arrays.fill(body, (byte) 'a');
        // The latch holds back the second half of the body, so the dialog can be caught at exactly
        // 50: 1024 of 2048 bytes.
        CountDownLatch half = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/book.txt", ex -> {
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body, 0, 1024);
            out.flush();
            try {
                half.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) { }
            out.write(body, 1024, 1024);
            out.close();
        });
        server.createContext("/chunked.txt", ex -> { // no Content-Length
            // Length 0 makes HttpServer send a chunked body, so the client gets no total size.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.createContext("/empty.txt", ex -> {
            // Length -1 sends no body at all; the plugin treats that as a bad download address.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        AppRule app = new AppRule().start();
        try {
            app.call("openEbook", "[\"e1\",\"" + base + "/book.txt\",\"d.txt\",\"30\",\"read\"]");
            Dialog dialog = ShadowDialog.getLatestDialog();
            ProgressBar bar = dialog.findViewById(R.id.update_progress);
            // The download must stop visibly at half, with the dialog still showing.
            await(() -> bar.getProgress() == 50);
            assertTrue(dialog.isShowing());
            half.countDown();
            await(() -> !dialog.isShowing());
            // Once done, the bar reads 100 and the saved file equals the body byte for byte.
            assertEquals(100, bar.getProgress());
            File file = new File(Environment.getExternalStorageDirectory(), "eBook/d.txt");
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
            Intent reader = shadowOf(app.main).getNextStartedActivity();
            assertEquals(BookReaderActivity.class.getName(), reader.getComponent().getClassName());
            assertEquals(file.getPath(), reader.getStringExtra("path"));

            app.call("openEbook", "[\"e3\",\"" + base + "/chunked.txt\",\"c.txt\",\"0\",\"read\"]");
            Dialog chunked = ShadowDialog.getLatestDialog();
            await(() -> !chunked.isShowing());
            assertEquals(BookReaderActivity.class.getName(), shadowOf(app.main).getNextStartedActivity().getComponent().getClassName());
            assertArrayEquals(body, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "eBook/c.txt").toPath()));

            app.call("openEbook", "[\"e4\",\"" + base + "/empty.txt\",\"e.txt\",\"0\",\"read\"]");
            Dialog empty = ShadowDialog.getLatestDialog();
            // An empty body counts as failure: the callback gets 下载地址不正确, the dialog closes and no
            // reader starts.
            await(() -> error("e4", "下载地址不正确").equals(app.script()) && !empty.isShowing());
            assertNull(shadowOf(app.main).getNextStartedActivity());
            app.call("openEbook", "[\"e5\",\"" + base + "/none.txt\",\"n.txt\",\"0\",\"read\"]"); // 404
            Dialog none = ShadowDialog.getLatestDialog();
            await(() -> error("e5", "下载地址不正确").equals(app.script()) && !none.isShowing());
        } finally {
            server.stop(0);
        }
        // The server is stopped, so the connection is refused, giving the same address error.
        app.call("openEbook", "[\"e6\",\"" + base + "/book.txt\",\"r.txt\",\"0\",\"read\"]"); // refused
        Dialog refused = ShadowDialog.getLatestDialog();
        await(() -> error("e6", "下载地址不正确").equals(app.script()) && !refused.isShowing());
    }

    @Test
    public void badRequestsAnswerErrors() throws Exception {
        AppRule app = new AppRule().start();
        app.call("openEbook", "[\"e1\",\"\",\"c.txt\",\"0\",\"read\"]");
        // An empty URL with no local file fails as 下载路径为空 before any download.
        assertEquals(error("e1", "下载路径为空"), app.script());
        app.call("openEbook", "[\"e2\",\"http://127.0.0.1/x.txt\",\"\",\"0\",\"read\"]");
        assertEquals(error("e2", "书名不能为空"), app.script());
        // x.txt exists just outside eBook, so '../x.txt' would reach a real file; the name is
        // still rejected as 书名不正确 and nothing opens.
        book("x.txt", "outside".getBytes());
        app.call("openEbook", "[\"e3\",\"\",\"../x.txt\",\"0\",\"read\"]");
        assertEquals(error("e3", "书名不正确"), app.script());
        assertNull(shadowOf(app.main).getNextStartedActivity());
    }
}
