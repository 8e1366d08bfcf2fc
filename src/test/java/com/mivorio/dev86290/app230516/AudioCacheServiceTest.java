/*
 * Exercises AudioCacheService along the paths a screen would take: calls on the service, then
 * checks on the broadcasts it sends and on the files and statuses it keeps. Each test gets a fresh
 * AndroidHost, the service instance that host built, and a local WebServer answering the episode
 * paths. A receiver records every cache and progress broadcast into heard, in arrival order. last,
 * count and statuses query that record. await drives the host until a condition holds and the work
 * started on the way has settled. Downloads run on other threads, so each check after a start
 * waits through await rather than settle alone.
 */
package com.mivorio.dev86290.app230516;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The audio cache service as the screens use it: downloads through FileDownloader from the local
 * web server, cancel, delete, and the cache file saved, loaded and switched.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix of the cache service's broadcast actions; the suffix names the event, such as
     * STATUS_CHANGE or DOWNLOADED.
     */
    private static final String CACHE = "com.mivorio.dev86290.app230516.AudioCache.broadcast.";
    private static final String PROGRESS = "com.mivorio.dev86290.app230516.FileDownloader.broadcast.PROGRESS";
    /**
     * Prefix of the extra keys read from those broadcasts.
     */
    private static final String EXTRA = "com.mivorio.dev86290.app230516.extra.";

    private AndroidHost host;
    private AudioCacheService cache;
    private WebServer web;
    private String[] episodes;
    /**
     * Filled on the main looper as broadcasts arrive, so it grows only while the host runs the
     * looper.
     */
    private final List<Intent> heard = new ArrayList<Intent>();

    @Before
    public void setUp() throws Exception {
        host = new AndroidHost();
        cache = host.service(AudioCacheService.class);
        web = new WebServer();
        episodes = host.app.getResources().getStringArray(R.array.Podcast3405_track_files);
        // Registered before any test step, so even a download's first QUEUED status is recorded.
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, filter(PROGRESS, CACHE + "STATUS_CHANGE", CACHE + "DOWNLOADING", CACHE + "DOWNLOADED",
                CACHE + "ALREADY_IN_CACHE", CACHE + "DELETED", CACHE + "SAVED", CACHE + "LOADED",
                CACHE + "CANCELLED", CACHE + "ERROR"), Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        web.stop();
    }

    @Test
    public void downloadGoesThroughQueuedAndDownloadingThenAnswersFromCache() throws Exception {
        String url = episodes[0];
        byte[] audio = bytes(40000);
        web.serve("/episodes/episode1.mp3", "audio/mpeg", audio);

        // A successful request returns true before any transfer has happened; everything after it
        // is checked through broadcasts.
        assertTrue(cache.startDownload(url, false, false));
        // This uses await, not settle, because the download runs off the main thread and the
        // looper can go quiet before DOWNLOADED is sent.
        await(() -> last(CACHE + "DOWNLOADED") != null);
        // statuses keeps only STATUS_CHANGE broadcasts for this URL, so other items cannot disturb
        // the order.
        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses(url));
        File file = new File(last(CACHE + "DOWNLOADED").getStringExtra(EXTRA + "TO_PATH"));
        // The file must land directly in the directory that getPath reports.
        assertEquals(new File(cache.getPath()), file.getParentFile());
        assertArrayEquals(audio, Files.readAllBytes(file.toPath()));
        assertTrue(cache.isCached(url));
        Intent progress = last(PROGRESS);
        assertEquals(url, progress.getStringExtra(EXTRA + "FROM_URI"));
        // The last PROGRESS broadcast must report the full 40000 bytes as both done and total.
        assertEquals(audio.length, progress.getLongExtra(EXTRA + "PROGRESS_BYTES", 0));
        assertEquals(audio.length, progress.getLongExtra(EXTRA + "TOTAL_BYTES", 0));

        // Asked again: answered from the cache, no new download.
        assertTrue(cache.startDownload(url, false, true));
        host.settle();
        Intent again = last(CACHE + "ALREADY_IN_CACHE");
        assertEquals(file.getAbsolutePath(), again.getStringExtra(EXTRA + "TO_PATH"));
        // The AUTOPLAY extra echoes the third startDownload argument, which was true in this
        // second request.
        assertTrue(again.getBooleanExtra(EXTRA + "AUTOPLAY", false));
        // Answering from the cache leaves the status at READY rather than DOWNLOADED.
        assertEquals(ItemStatus.READY, cache.getStatus(url));
        // A single DOWNLOADED proves no second transfer ran.
        assertEquals(1, count(CACHE + "DOWNLOADED"));

        // The file removed behind the cache's back: downloaded again.
        assertTrue(file.delete());
        assertTrue(cache.startDownload(url, false, false));
        // A second DOWNLOADED shows the cache checks for the file on disk, not only its stored
        // status.
        await(() -> count(CACHE + "DOWNLOADED") == 2);
        assertEquals(1, count(CACHE + "ALREADY_IN_CACHE"));
        assertArrayEquals(audio, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void htmlAnswerOrNotFoundEndsInError() {
        // episodes[1] is served as an HTML page and episodes[2] is not served at all, which the
        // checks below expect to appear as a 404.
        String html = episodes[1], missing = episodes[2];
        web.serve("/episodes/episode2.mp3", "text/html; charset=UTF-8",
                "<html><body>Please log in</body></html>".getBytes(StandardCharsets.UTF_8));

        assertTrue(cache.startDownload(html, false, false));
        // The second download starts only after the first error, so the messages below come in
        // order: HTML first, then the missing file.
        await(() -> count(CACHE + "ERROR") == 1);
        assertTrue(cache.startDownload(missing, false, false));
        await(() -> count(CACHE + "ERROR") == 2);
        for (String url : new String[]{html, missing}) {
            assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "ERROR"), statuses(url));
            assertFalse(cache.isCached(url));
            // getStringValue still names the target path for a failed download, and no partial
            // file may remain there.
            assertFalse(new File(cache.getStringValue(url)).exists());
        }
        assertNull(last(CACHE + "DOWNLOADED"));
        List<String> messages = new ArrayList<String>();
        for (Intent intent : heard)
            if ((CACHE + "ERROR").equals(intent.getAction())) messages.add(intent.getStringExtra(EXTRA + "FILE"));
        // An ERROR broadcast carries its message in the FILE extra, here naming the content type
        // or the HTTP status.
        assertTrue(messages.toString(), messages.get(0).contains("text/html"));
        assertTrue(messages.toString(), messages.get(1).contains("404"));
    }

    @Test
    public void cancelDuringSlowDownloadEndsInCancelled() {
        String url = episodes[2];
        // Half a megabyte served slowly, so the transfer is still running when the first PROGRESS
        // arrives.
        web.serveSlowly("/episodes/episode3.mp3", "audio/mpeg", bytes(512 * 1024), 10);

        // Cancelled once the first bytes are in, as the user would from the screen; the
        // downloader answers the request, then again when its download has stopped.
        final int[] cancelled = {0};
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The cancel is repeated on every PROGRESS, not just the first; anything else this
                // receiver hears is a FileDownloader CANCELLED.
                if (PROGRESS.equals(intent.getAction())) cache.cancelDownload(url);
                else cancelled[0]++;
            }
        }, filter(PROGRESS, "com.mivorio.dev86290.app230516.FileDownloader.broadcast.CANCELLED"), Context.RECEIVER_NOT_EXPORTED);

        assertTrue(cache.startDownload(url, false, false));
        // Waiting for the second CANCELLED, sent once the download has stopped, lets the file and
        // status checks below see the final state.
        await(() -> cancelled[0] == 2);
        // The path is still known after the cancel, and no file may remain there.
        File file = new File(cache.getStringValue(url));
        assertEquals(ItemStatus.CANCELLED, cache.getStatus(url));
        assertFalse(file.exists());
        assertFalse(cache.isCached(url));
        assertNull(last(CACHE + "DOWNLOADED"));
    }

    /** A cancel that finds no download of its URL running is not taken for a download. */
    @Test
    public void cancelWithNoDownloadRunningSendsNoError() {
        String url = episodes[1];
        // As a cache file saved during a download loads after a restart.
        cache.putItem(url, ItemStatus.DOWNLOADING);
        cache.cancelDownload(url);
        host.settle();
        assertNull(last(CACHE + "ERROR"));
        // The cancel neither sends an error nor changes the recorded status.
        assertEquals(ItemStatus.DOWNLOADING, cache.getStatus(url));
    }

    @Test
    public void deleteRemovesFileAndSendsDeleted() throws Exception {
        String url = episodes[0];
        web.serve("/episodes/episode1.mp3", "audio/mpeg", bytes(4096));
        cache.startDownload(url, false, false);
        await(() -> cache.isCached(url));
        File file = new File(cache.getStringValue(url));
        assertTrue(file.exists());

        // true means a cached file was found. DELETED follows later, hence the await.
        assertTrue(cache.deleteCachedItem(url));
        await(() -> last(CACHE + "DELETED") != null);
        Intent deleted = last(CACHE + "DELETED");
        assertEquals(url, deleted.getStringExtra(EXTRA + "FROM_URI"));
        assertEquals(file.getAbsolutePath(), deleted.getStringExtra(EXTRA + "TO_PATH"));
        assertFalse(file.exists());
        assertFalse(cache.isCached(url));
        // Deleting the file returns the status to READY.
        assertEquals(ItemStatus.READY, cache.getStatus(url));
        // Nothing cached any more: nothing to delete.
        assertFalse(cache.deleteCachedItem(url));
    }

    @Test
    public void saveLoadAndSwitchRoundTripThroughTheFile() {
        String paused = episodes[0], downloaded = episodes[1], other = episodes[2];
        // The int stored beside the status is 61000, read back by getInt after the load.
        cache.putItem(paused, 61000, ItemStatus.PAUSED);
        cache.putString(downloaded, "/sdcard/Podcast3405/episode2.mp3");
        // assertSaved later expects isCached to be true for this item and false for paused, which
        // has no such flag.
        cache.putBoolean(downloaded, true);
        cache.putItem(downloaded, ItemStatus.DOWNLOADED);

        // The save completes in the background; the SAVED broadcast, carrying the file name, marks
        // its end.
        cache.saveCache("a.dat");
        await(() -> last(CACHE + "SAVED") != null);
        assertEquals("a.dat", last(CACHE + "SAVED").getStringExtra(EXTRA + "FILENAME"));
        // Changed after the save: the load brings the saved values back.
        cache.putItem(paused, 0, ItemStatus.STOPPED);
        // The load replaces the map's contents, undoing the STOPPED change made after the save.
        cache.loadCache("a.dat");
        await(() -> last(CACHE + "LOADED") != null);
        assertSaved(paused, 61000, downloaded);
        // The loaded map still reports status changes.
        cache.putItem(paused, ItemStatus.PLAYING);
        host.settle();
        assertEquals("PLAYING", statuses(paused).get(statuses(paused).size() - 1));

        // a.dat is saved as it stands, then b.dat (not there yet) loads empty.
        cache.putItem(paused, 62000, ItemStatus.PAUSED);
        // The switch first saves a.dat as it stands, with 62000, then loads b.dat. loadedFile
        // changing to b.dat marks the end.
        cache.switchCacheFile("b.dat");
        await(() -> "b.dat".equals(cache.loadedFile));
        assertFalse(cache.hasKey(paused));
        // A key not present reads as -1 from getInt.
        assertEquals(-1, cache.getInt(paused));
        cache.putItem(other, 5000, ItemStatus.PAUSED);

        cache.switchCacheFile("a.dat");
        await(() -> "a.dat".equals(cache.loadedFile));
        // 62000 here, not 61000, shows the switch saved a.dat before leaving it.
        assertSaved(paused, 62000, downloaded);
        // other was added only while b.dat was loaded, so a.dat does not hold it.
        assertFalse(cache.hasKey(other));

        cache.switchCacheFile("b.dat");
        await(() -> "b.dat".equals(cache.loadedFile));
        // Returning to b.dat finds other, so leaving b.dat saved it as well.
        assertEquals(ItemStatus.PAUSED, cache.getStatus(other));
        assertEquals(5000, cache.getInt(other));
        assertFalse(cache.hasKey(paused));
    }

    private void assertSaved(String paused, int position, String downloaded) {
        assertEquals(ItemStatus.PAUSED, cache.getStatus(paused));
        assertEquals(position, cache.getInt(paused));
        assertFalse(cache.isCached(paused));
        assertEquals(ItemStatus.DOWNLOADED, cache.getStatus(downloaded));
        assertTrue(cache.isCached(downloaded));
        assertEquals("/sdcard/Podcast3405/episode2.mp3", cache.getStringValue(downloaded));
    }

    /** Until condition holds and the services started on the way have finished. */
    private void await(BooleanSupplier condition) {
        // waitFor returns as soon as the condition holds, possibly while an IntentService is still
        // working; settle then runs until the host is quiet.
        host.waitFor(condition);
        host.settle();
    }

    private static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        // A filter must hold every category an intent names, so adding CATEGORY_DEFAULT lets
        // broadcasts carrying that category still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    private Intent last(String action) {
        // Searched from the end, so the latest broadcast with that action wins; null when none has
        // been heard.
        for (int i = heard.size() - 1; i >= 0; i--)
            if (action.equals(heard.get(i).getAction())) return heard.get(i);
        return null;
    }

    private int count(String action) {
        int n = 0;
        for (Intent intent : heard)
            if (action.equals(intent.getAction())) n++;
        return n;
    }

    /** The STATUS_CHANGE broadcasts for url, in order. */
    private List<String> statuses(String url) {
        List<String> result = new ArrayList<String>();
        for (Intent intent : heard)
            if ((CACHE + "STATUS_CHANGE").equals(intent.getAction()) && url.equals(intent.getStringExtra(EXTRA + "FILE")))
                result.add(intent.getStringExtra(EXTRA + "STATUS"));
        return result;
    }

    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        // A repeating non-zero pattern (byte 0 is 7, byte 1 is 38), so data written at the wrong
        // offset fails the byte comparison.
        for (int i = 0; i < size; i++) data[i] = (byte) (i * 31 + 7);
        return data;
    }
}
