/*
 * Tests ZlDownloader against files served by the PlatformServer that StandIn starts, together with
 * the download database behind it. info builds a ZlDownloadAppInfo for a /download/ URL and
 * registers a listener that records each callback into events and each progress report into
 * progress. That listener pauses the download on its first progress report. The main test walks
 * through a 404, then init, pause, a resume that requests a byte range from the stored position,
 * and success with the file's bytes compared. The second test checks that deleting one URL's
 * records leaves the shared writable database open.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadThreadInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlProgressInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.db.ZlDownloadDBDao;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.db.ZlDownloadDBHelper;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadInitListener;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadListener;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.manager.ZlDownloadManager;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.standin.StandIn;
import com.obvanix.standin.server.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ZlDownloaderTest {
    private PlatformServer server;
    private Context ctx;
    /**
     * Callbacks as "kind app_name", with the error text appended for failures; tests compare the
     * whole sequence.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Completed byte counts from onDownloading, in arrival order.
     */
    private final List<Integer> progress = new ArrayList<>();
    private ZlDownloader downloader;

    private ZlDownloadAppInfo info(String name) {
        ZlDownloadAppInfo info = new ZlDownloadAppInfo();
        info.setApp_name(name);
        // The base URL comes from the common properties key download_url; the server answers
        // /download/<name> with the bytes stored under web.file.<name>, or 404 if there are none.
        info.setDownload_url(PropertiesUtil.getCommPro(ctx, "download_url") + "/download/" + name);
        downloader.registListener(info, new ZlDownloadListener() {
            @Override
            public void onDownloadWaiting(ZlDownloadAppInfo i) {
                events.add("waiting " + i.getApp_name());
            }

            @Override
            public void onDownloadPaused(ZlDownloadAppInfo i) {
                events.add("paused " + i.getApp_name());
            }

            @Override
            public boolean onDownloadResume(ZlDownloadAppInfo i) {
                events.add("resume " + i.getApp_name());
                return true;
            }

            @Override
            public void onDownloadSuccess(ZlDownloadAppInfo i) {
                events.add("success " + i.getApp_name());
            }

            @Override
            public void onDownloadFailed(ZlDownloadAppInfo i, String error) {
                events.add("failed " + i.getApp_name() + " " + error);
            }

            @Override
            public void onDownloading(ZlDownloadAppInfo i, ZlProgressInfo p) {
                // Pauses only on the first report, while progress is still empty; every later
                // report, including those after resume, is only recorded.
                if (progress.isEmpty()) {
                    downloader.doPause(i);
                }
                progress.add(p.getCompleteSize());
                // Every report must carry the full 64 KiB total, before and after the pause.
                assertEquals(64 * 1024, p.getTotalSize());
            }
        });
        return info;
    }

    @Before
    public void setUp() {
        server = StandIn.start();
        ctx = RuntimeEnvironment.getApplication();
        downloader = ZlDownloader.getInstance(ctx);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls events for an entry with the given prefix for up to 10 seconds, idling the main looper
     * each turn, and throws an AssertionError listing all events on timeout.
     */
    private void waitFor(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String e : events) {
                if (e.startsWith(prefix)) {
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + prefix + " in " + events);
    }

    @Test
    public void downloadsPausesResumesFromTheStoredPositionAndReportsAMissingFile() throws Exception {
        // No bytes are stored for missing.bin, so the download fails with HTTP 404.
        ZlDownloadAppInfo missing = info("missing.bin");
        downloader.doDownload(missing);
        waitFor("failed missing.bin");
        assertTrue(events.toString(), events.contains("failed missing.bin HTTP 404"));

        byte[] data = new byte[64 * 1024];
        // Seed 7 makes the 64 KiB content the same on every run.
        new Random(7).nextBytes(data);
        server.state.put("web.file.pack.bin", data);
        // A 50 ms delay between chunks keeps the transfer slow enough for the pause issued on the
        // first report to land before the end.
        server.state.put("web.chunk_delay_ms", 50);
        ZlDownloadAppInfo pack = info("pack.bin");
        final List<Integer> initStatus = new ArrayList<>();
        // The status is read right after the call without idling, so the callback runs before
        // doInit returns; a URL never downloaded reports STATUS_NONE.
        downloader.doInit(pack, new ZlDownloadInitListener() {
            @Override
            public void onInitFinished(ZlDownloadAppInfo i) {
                initStatus.add(i.getDownloadStatus());
            }
        });
        assertEquals(ZlDownloadManager.STATUS_NONE, (int) initStatus.get(0));

        downloader.doDownload(pack);
        waitFor("paused pack.bin");
        ZlDownloadDBDao dao = ZlDownloadDBDao.getInstance(ctx);
        // The stored thread record holds the bytes written before the pause, and they must lie
        // strictly between 0 and the full size.
        ZlDownloadThreadInfo stored = dao.getDownloadThreadInfos(pack.getDownload_url()).get(0);
        int position = stored.getCompeleteSize();
        assertTrue("paused at " + position, position > 0 && position < data.length);
        assertEquals(ZlDownloadManager.STATUS_PAUSED, dao.getDownloadAppInfoByUrl(pack.getDownload_url()).getDownloadStatus());

        // Index of the first progress report that arrives after resume.
        int seen = progress.size();
        downloader.doResume(pack);
        waitFor("success pack.bin");
        // Resume asks for the rest with an inclusive range; for example, a pause at 16384 of 65536
        // gives bytes=16384-65535.
        assertEquals("bytes=" + position + "-" + (data.length - 1), server.last("/download/pack.bin").header("range"));
        // The first report after resume is above the stored position, so counting continued from
        // it rather than from 0.
        assertTrue(progress.get(seen) > position);
        assertEquals(data.length, (int) progress.get(progress.size() - 1));
        // The file on disk must match the served bytes exactly, so the two parts were joined at
        // the right offset.
        assertArrayEquals(data, Files.readAllBytes(ZlDownloadManager.getDownloadFile(ctx, pack).toPath()));
        assertEquals(ZlDownloadManager.STATUS_SUCCESS, dao.getDownloadAppInfoByUrl(pack.getDownload_url()).getDownloadStatus());
        // Resume fires resume and then waiting again before success.
        assertEquals("[waiting missing.bin, failed missing.bin HTTP 404, waiting pack.bin, paused pack.bin, "
                + "resume pack.bin, waiting pack.bin, success pack.bin]", events.toString());
    }

    @Test
    public void oneDownloadsCleanUpLeavesTheDatabaseOpenForTheOthers() {
        ZlDownloadDBDao dao = ZlDownloadDBDao.getInstance(ctx);
        // the handle another download's thread is writing its progress through
        SQLiteDatabase db = ZlDownloadDBHelper.getDBHelper(ctx).getWritableDatabase();
        dao.delDownloadThreadInfoByUrl("http://a/done.bin");
        dao.delDownloadAppInfoByUrl("http://a/done.bin");
        assertTrue(db.isOpen());
    }
}
