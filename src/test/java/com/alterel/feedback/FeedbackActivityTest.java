/*
 * Drives FeedBackActivity through Robolectric. Each test opens the screen with intent extras,
 * fills its two text fields, taps views and picks dialog items. It then checks what the screen
 * shows, which toasts and dialogs appear, and what a local FeedbackServer kept on disk. The server
 * listens on the port taken from feedback_server_url. Sends run on BackgroundThread, so awaitSend
 * waits for that thread and then runs the main looper to deliver the result. tearDown stops the
 * server and ends every screen that open() created.
 */
package com.alterel.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alterel.base.util.concurrent.BackgroundThread;
import com.alterel.hpsharelib.configmanager.ServiceConfigManager;
import com.alterel.hpsharelib.configmanager.UIConfigManager;
import com.sun.net.httpserver.HttpServer;
import com.yh.android.clean.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.FeedbackServer;

/** The feedback screen through FeedBackActivity, sending to the stand-in server in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The server has to listen where the app sends, so the port comes from the configured URL and
     * is not chosen freely.
     */
    private final int port = Uri.parse(app.getString(R.string.feedback_server_url)).getPort();
    private FeedbackServer server;
    private File serverDir;

    /**
     * Every screen that open() created, in order of opening.
     */
    private final List<ActivityController<FeedBackActivity>> opened = new ArrayList<>();

    /** Ends the screens, which would otherwise get the next tests' events. */
    @After
    public void tearDown() {
        if (server != null) {
            // Stopping the server first frees the port, even when the test failed.
            server.stop();
        }
        for (ActivityController<FeedBackActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    private void startServer() throws Exception {
        // newFolder fails if the folder already exists, so call this at most once per test.
        serverDir = tmp.newFolder("server");
        server = new FeedbackServer(port, serverDir);
        server.start();
    }

    /** Opens the screen; extras are key, value pairs (Integer or String). */
    private Activity open(Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class);
        // Extras must come in pairs; with an odd count, reading the missing value throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        opened.add(Robolectric.buildActivity(FeedBackActivity.class, intent).setup());
        // setup() takes the screen through create, start and resume. Idling then runs anything the
        // screen posted while starting.
        ShadowLooper.idleMainLooper();
        return opened.get(opened.size() - 1).get();
    }

    private static void fill(Activity a, String content, String contact) {
        ((EditText) a.findViewById(R.id.wj)).setText(content);
        ((EditText) a.findViewById(R.id.wm)).setText(contact);
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static ShadowAlertDialog dialog() {
        // This is the dialog shown most recently, so check it right after the action that opened
        // it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void choose(int item) {
        // Items are counted from 0.
        dialog().clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    /** Waits (bounded) for the background send to end, then delivers its result. */
    private static void awaitSend() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The test relies on this countdown running only after the send that was posted to
        // BackgroundThread before it.
        BackgroundThread.post(done::countDown);
        assertTrue(done.await(35, TimeUnit.SECONDS));
        // Handles any result that was posted back to the main looper before the asserts run.
        ShadowLooper.idleMainLooper();
    }

    /** A field (or picture) file of the latest kept feedback. */
    private String kept(String name) throws Exception {
        // This relies on the server numbering folders feedback-1-, feedback-2- and so on, with
        // nothing else in serverDir. For example, with three kept, the prefix is feedback-3-.
        String latest = "feedback-" + serverDir.list().length + "-";
        File folder = serverDir.listFiles((dir, n) -> n.startsWith(latest))[0];
        // Picture files come back as text too, so only their length is checked.
        return new String(Files.readAllBytes(new File(folder, name).toPath()), "UTF-8");
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8x8 PNG, small but readable, used both for pictures passed as paths and for picked
        // ones.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private String pngFile(String name) throws Exception {
        // newFile fails on an existing name, so names must differ within a test.
        File file = tmp.newFile(name);
        Files.write(file.toPath(), png());
        return file.getPath();
    }

    @Test
    public void opensEachKindOfScreen() throws Exception {
        Activity a = open();
        assertEquals("ayu", a.getTitle().toString());
        assertTrue(shown(a, R.id.wa) && shown(a, R.id.wb) && shown(a, R.id.w9));
        // With no extras, the screen shows wa, wb and w9 and hides the other four views.
        assertFalse(shown(a, R.id.w8) || shown(a, R.id.wk) || shown(a, R.id.wd) || shown(a, R.id.ww));

        // Types with a reason of their own show its label.
        int[] types = {3, 4, 6, 9, 11, 12, 17, 18, 19};
        // Parallel to types: reasons[i] is the label suffix expected for types[i]. For example,
        // type 9 shows feedback_reason_263.
        String[] reasons = {"game", "common", "176", "263", "preset", "other", "extra", "455", "493"};
        for (int i = 0; i < types.length; i++) {
            assertEquals("feedback_reason_" + reasons[i], text(open(FeedbackFragment.KEY_TYPE, types[i]), R.id.wc));
        }
        a = open(FeedbackFragment.KEY_TYPE, 10, FeedbackFragment.KEY_TAG, "x");
        assertEquals("feedback_reason_168", text(a, R.id.wc));
        // Type 2 changes the hint of the field that fill() fills with content.
        assertEquals("azk", ((EditText) open(FeedbackFragment.KEY_TYPE, 2).findViewById(R.id.wj)).getHint().toString());
        a = open(FeedbackFragment.KEY_TYPE, 14);
        assertFalse(shown(a, R.id.wa) || shown(a, R.id.wb) || shown(a, R.id.wr));
        a = open(FeedbackFragment.KEY_TYPE, 8);
        assertTrue(shown(a, R.id.wk) && !shown(a, R.id.wa));

        // The two paths fill picture slots 0 and 1, found by those view ids, and slot 2 stays
        // empty.
        a = open(FeedbackFragment.KEY_TYPE, 5, FeedbackFragment.KEY_PATH1, pngFile("1.png"),
                FeedbackFragment.KEY_PATH2, pngFile("2.png"));
        assertFalse(((FeedbackAddView) a.findViewById(0)).isEmpty());
        assertFalse(((FeedbackAddView) a.findViewById(1)).isEmpty());
        assertTrue(((FeedbackAddView) a.findViewById(2)).isEmpty());
        assertEquals("feedback_reason_mis", text(a, R.id.wc));
        // A picture that can't be read is left out; the readable one goes out.
        startServer();
        // The first path does not exist, yet slot 0 is still filled, so the readable second
        // picture takes the first slot.
        a = open(FeedbackFragment.KEY_TYPE, 5, FeedbackFragment.KEY_PATH1, tmp.getRoot() + "/gone.png",
                FeedbackFragment.KEY_PATH2, pngFile("3.png"));
        assertFalse(((FeedbackAddView) a.findViewById(0)).isEmpty());
        // Both dialogs get their first item so that the form passes the checks before wv sends it.
        tap(a, R.id.wd);
        choose(0);
        tap(a, R.id.wf);
        choose(0);
        fill(a, "text", "me");
        tap(a, R.id.wv);
        awaitSend();
        // The picture is kept under its own file name.
        assertTrue(kept("3.png").length() > 0);

        // The icon URL points at a local port where nothing is set up to answer, and the screen
        // still shows the name in both texts.
        a = open(FeedbackFragment.KEY_TYPE, 1, FeedbackFragment.KEY_NAME, "Foo",
                FeedbackFragment.KEY_URL, "http://127.0.0.1:9/icon.png");
        assertEquals("ayu", a.getTitle().toString());
        assertTrue(shown(a, R.id.w8) && !shown(a, R.id.w9));
        assertEquals("Foo: b05", text(a, R.id.wy));
        assertEquals("b07 Foo", text(a, R.id.w7));
    }

    @Test
    public void sendReachesServerAndSucceeds() throws Exception {
        startServer();
        Activity a = open(FeedbackFragment.KEY_TYPE, 10, FeedbackFragment.KEY_TAG, "x");
        fill(a, "hi", "me@example.com");
        tap(a, R.id.wv);
        // Right after the tap, before the send ends, ww is shown, wv is disabled and the contact
        // is already stored.
        assertTrue(shown(a, R.id.ww));
        assertFalse(a.findViewById(R.id.wv).isEnabled());
        assertEquals("me@example.com", ServiceConfigManager.getInstanse(app).getLastFeedbackContactForEmail());

        awaitSend();
        // The tag comes before the content, written as #x#.
        assertEquals("#x#hi", kept("content.txt"));
        assertEquals("me@example.com", kept("contact.txt"));
        assertEquals("feedback", kept("kind.txt"));
        assertEquals("azq", ShadowToast.getTextOfLatestToast());
        // A successful send closes the screen with RESULT_OK.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // Type 3 adds the stored game list.
        app.getSharedPreferences("service_config", 0).edit().putString("last_play_game_list", "g1").commit();
        a = open(FeedbackFragment.KEY_TYPE, 3);
        fill(a, "slow", "me");
        // wb sets the reason to other, as reasonRowsChooseAndShowTheReason checks.
        tap(a, R.id.wb);
        tap(a, R.id.wv);
        awaitSend();
        // The kept content is the text, a blank line, the stored game list g1, then another blank
        // line.
        assertEquals("slow\n\ng1\n\n", kept("content.txt"));
    }

    @Test
    public void eachCheckStopsABadForm() {
        Activity a = open();
        // Each tap on wv stops at the first check that fails. The form is then corrected one step
        // at a time, so each tap reaches the next check.
        tap(a, R.id.wv);
        assertEquals("aza", dialog().getMessage().toString());
        fill(a, "text", "");
        tap(a, R.id.wv);
        // Content without a contact shows a toast, not a dialog.
        assertEquals("az_", ShadowToast.getTextOfLatestToast());
        fill(a, "text", "me");
        tap(a, R.id.wv);
        assertEquals("azd", dialog().getMessage().toString());
        // wa selects the mis reason, which then also needs its own reason and type chosen.
        tap(a, R.id.wa);
        tap(a, R.id.wv);
        assertEquals("azb", dialog().getMessage().toString());
        tap(a, R.id.wd);
        choose(0);
        tap(a, R.id.wv);
        assertEquals("azc", dialog().getMessage().toString());
        // No check let the send start, so ww never appeared.
        assertFalse(shown(a, R.id.ww));

        a = open(FeedbackFragment.KEY_TYPE, 8);
        fill(a, "text", "me");
        // Even with content and contact filled, type 8 stops on a check of its own.
        // contactTypeIsChosenRememberedAndSent passes it by choosing from wk.
        tap(a, R.id.wv);
        assertEquals("azn", dialog().getMessage().toString());
        assertFalse(shown(a, R.id.ww));
    }

    @Test
    public void failedSendsLetTheUserRetry() throws Exception {
        // The server keeps no feedback without content: another code than 0.
        startServer();
        Activity a = open(FeedbackFragment.KEY_TYPE, 11);
        // Content of only spaces passes the screen's checks, so the refusal comes from the server.
        // The toast shows, the form can be used again and nothing is kept.
        fill(a, "  ", "me");
        tap(a, R.id.wv);
        awaitSend();
        assertEquals("ayj", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.wv).isEnabled() && !shown(a, R.id.ww) && !a.isFinishing());
        assertEquals(0, serverDir.listFiles().length);

        // No server: no answer.
        server.stop();
        // Cleared so that tearDown does not stop it a second time.
        server = null;
        fill(a, "text", "me");
        tap(a, R.id.wv);
        awaitSend();
        // Each failed attempt adds one toast, so the count rises by one per try.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(a.findViewById(R.id.wv).isEnabled() && !shown(a, R.id.ww) && !a.isFinishing());

        // An answer that isn't the server's JSON.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Every path gets status 200 and the four bytes busy, which the screen has to treat as a
        // failure.
        busy.createContext("/", e -> {
            e.sendResponseHeaders(200, 4);
            e.getResponseBody().write("busy".getBytes());
            e.close();
        });
        busy.start();
        tap(a, R.id.wv);
        awaitSend();
        // Stopped right after the send so the port is free for the ServerSocket below.
        busy.stop(0);
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(a.findViewById(R.id.wv).isEnabled() && !shown(a, R.id.ww) && !a.isFinishing());

        // A server that never answers: after 39 s the user may retry.
        try (ServerSocket silent = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
            tap(a, R.id.wv);
            // This advances the main looper's clock without real waiting. At 38 s wv is still
            // disabled; one more second re-enables it.
            ShadowLooper.idleMainLooper(38, TimeUnit.SECONDS);
            assertFalse(a.findViewById(R.id.wv).isEnabled());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertTrue(a.findViewById(R.id.wv).isEnabled() && !shown(a, R.id.ww));
        }
        // Runs after the try has closed the socket, so the blocked background send has ended
        // before the test does.
        awaitSend();
    }

    @Test
    public void reasonRowsChooseAndShowTheReason() throws Exception {
        startServer();
        Activity a = open();
        tap(a, R.id.wb);
        assertEquals("feedback_reason_other", text(a, R.id.wc));
        assertFalse(shown(a, R.id.wd) || shown(a, R.id.wf));
        tap(a, R.id.wa);
        assertEquals("feedback_reason_mis", text(a, R.id.wc));
        assertTrue(shown(a, R.id.wd) && shown(a, R.id.wf));

        tap(a, R.id.wd);
        // The reason dialog offers exactly the feedback_mis_reasons array.
        assertArrayEquals(app.getResources().getStringArray(R.array.feedback_mis_reasons), dialog().getItems());
        choose(1);
        // Position 1 shows feedback_mis_reason_2, and position 2 below shows feedback_mis_type_3.
        // Labels count from 1 while positions count from 0.
        assertEquals("feedback_mis_reason_2", text(a, R.id.feedback_mis_reason_value));
        tap(a, R.id.wf);
        choose(2);
        assertEquals("feedback_mis_type_3", text(a, R.id.feedback_mis_type_value));

        fill(a, "text", "me");
        tap(a, R.id.wv);
        awaitSend();
        // Each choice is kept in a file of its own.
        assertEquals("feedback_mis_reason_2", kept("mis_file_reason.txt"));
        assertEquals("feedback_mis_type_3", kept("mis_file_type.txt"));
    }

    @Test
    public void pickedPictureIsShownAndSent() throws Exception {
        startServer();
        Activity a = open(FeedbackFragment.KEY_TYPE, 11);
        // View id 1 is the second picture slot, and tapping it starts an ACTION_PICK.
        tap(a, 1);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // Registering the bytes for the Uri lets the screen read the picked image once the result
        // arrives.
        shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png()));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        ShadowLooper.idleMainLooper();
        assertFalse(((FeedbackAddView) a.findViewById(1)).isEmpty());
        // The picture is copied into the cache under a name that carries the slot number, and it
        // is sent under that name.
        assertTrue(new File(app.getCacheDir(), "cm_feedback_tmp_1.jpg").length() > 0);

        fill(a, "text", "me");
        tap(a, R.id.wv);
        awaitSend();
        assertTrue(kept("cm_feedback_tmp_1.jpg").length() > 0);
    }

    @Test
    public void contactTypeIsChosenRememberedAndSent() throws Exception {
        startServer();
        Activity a = open(FeedbackFragment.KEY_TYPE, 8);
        tap(a, R.id.wk);
        // With no cloud setting, the four built-in types are offered.
        assertArrayEquals(new String[] {"Whatsapp", "Hangout", "Line", "Skype"}, dialog().getItems());
        // Position 3 is Skype. Its name is put before the contact as Skype:abc, and index 3 is
        // remembered.
        choose(3);
        assertEquals("Skype", text(a, R.id.wl));
        fill(a, "text", "abc");
        tap(a, R.id.wb);
        tap(a, R.id.wv);
        awaitSend();
        assertEquals("Skype:abc", kept("contact.txt"));
        assertEquals(3, UIConfigManager.getInstanse(app).getFeedbackChooseConnectType());
        // A new type 8 screen shows the remembered type.
        assertEquals("Skype", text(open(FeedbackFragment.KEY_TYPE, 8), R.id.wl));

        // A list from the cloud settings replaces the four.
        app.getSharedPreferences("cloud_config", 0).edit().putString("feedback.connect_types", "Mail, Phone").commit();
        tap(open(FeedbackFragment.KEY_TYPE, 8), R.id.wk);
        // The cloud value is split at commas and trimmed, so Mail, Phone gives two items.
        assertArrayEquals(new String[] {"Mail", "Phone"}, dialog().getItems());
    }
}
