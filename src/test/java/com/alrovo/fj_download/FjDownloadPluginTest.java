/*
 * Tests the fj_download channel end to end: a local HttpServer serves the APK, FileDownloader's
 * separate-process service is bound in-process, and runService plays the system by starting
 * DownloadApkService from the intent the app asked for. After each download the test checks the
 * install prompt and the file it points at, then a failed download, then the path kept for later
 * when no activity is resumed. Fields are built per test instance, so each test has its own
 * MainActivity and engine.
 */
package com.alrovo.fj_download;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import com.alrovo.MainActivity;
import com.alrovo.fj_download.download.ApkDownloadImpl;
import com.alrovo.fj_download.download.DownloadApkService;
import com.alrovo.fj_download.download.InstallUtils;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService;
import com.sun.net.httpserver.HttpServer;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class FjDownloadPluginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    private final DartExecutor dart = main.get().getFlutterEngine().getDartExecutor();

    /** Plays the system: starts the service the app asked for and waits until it stops itself. */
    private void runService() throws InterruptedException {
        Intent asked;
        do asked = shadowOf(app).getNextStartedService(); // skips FileDownloader's own service
        while (!asked.getComponent().getClassName().equals(DownloadApkService.class.getName()));
        assertEquals("download_start", asked.getAction());
        // startCommand(0, 1) gives the start id 1, which stopSelf is expected to be called with
        // below.
        DownloadApkService service = Robolectric.buildService(DownloadApkService.class, asked).create().startCommand(0, 1).get();
        // The download runs on other threads, so the loop sleeps and advances the main looper in
        // 100 ms steps, for at most 1000 rounds, until the service stops itself.
        for (int i = 0; i < 1000 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(1, shadowOf(service).getStopSelfId());
    }

    private void assertInstalls(String name) throws Exception {
        // The install prompt is the next activity the app started: a VIEW of the APK MIME type on
        // a content URI under the app's file provider, with read permission granted so the
        // installer can open it.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.parse("content://com.alrovo.fileprovider/apk/" + name), install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver confirms the URI resolves to the bytes the server
        // below sent.
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals("APK".getBytes(), in.readAllBytes());
        }
    }

    @Test
    public void downloadApkDownloadsAndOpensInstallPrompt() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "APK".getBytes();
            // Only /app.apk answers 200; any other path answers 404 with the same body, which the
            // download must treat as failure.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/app.apk") ? 200 : 404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // Robolectric is told which binder to hand back when this intent is bound, so
        // FileDownloader's connection receives the service's binder directly.
        Intent bind = new Intent(app, SeparateProcessService.class);
        ServiceController<SeparateProcessService> downloader = Robolectric.buildService(SeparateProcessService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, SeparateProcessService.class), downloader.get().onBind(bind));
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Map<String, Object> args = new HashMap<>();
            args.put("apkUrl", url + "/app.apk");
            args.put("version", "1.2");
            dart.call("fj_download", "downloadApk", args);
            runService();
            // The saved file name is built from the version, e.g. "1.2" gives alrovo_1.2.apk.
            assertInstalls("alrovo_1.2.apk");

            // A failed download installs nothing.
            new ApkDownloadImpl().download(app, "1.3", url + "/missing");
            runService();
            assertNull(shadowOf(app).getNextStartedActivity());
            // No file remains under the versioned name after the 404.
            assertFalse(new File(app.getFilesDir(), "alrovo_1.3.apk").exists());

            // With no activity in front the path waits for the next resume.
            main.pause().stop().destroy();
            new ApkDownloadImpl().download(app, "1.4", url + "/app.apk");
            runService();
            assertNull(shadowOf(app).getNextStartedActivity());
            // InstallUtils keeps the full path of the finished file until an activity comes to the
            // front.
            assertEquals(new File(app.getFilesDir(), "alrovo_1.4.apk").getPath(), InstallUtils.Companion.getAPK_URL());
            Robolectric.buildActivity(MainActivity.class).setup();
            // Setting up a new activity shows the pending prompt and clears the kept path.
            assertInstalls("alrovo_1.4.apk");
            assertEquals("", InstallUtils.Companion.getAPK_URL());
        } finally {
            // Cleanup runs even when an assertion fails: unbind first, then destroy the service,
            // then stop the server at once.
            com.liulishuo.filedownloader.FileDownloader.getImpl().unBindService();
            downloader.destroy();
            server.stop(0);
        }
    }

    @Test
    public void gotoFeedbackOpensStoreAndDownloadApkWithoutArgumentsDownloadsNothing() throws Exception {
        // gotoFeedback answers at once and opens the store page for the app's package, with
        // NEW_TASK set on the intent.
        assertTrue(dart.call("fj_download", "gotoFeedback", null).isDone());
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.alrovo"), store.getData());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // downloadApk without arguments still starts the service, which stops itself without
        // writing any file or prompting.
        assertTrue(dart.call("fj_download", "downloadApk", null).isDone());
        runService();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, app.getFilesDir().list().length);
    }
}
