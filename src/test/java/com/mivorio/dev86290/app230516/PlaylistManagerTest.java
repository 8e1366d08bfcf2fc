/*
 * Robolectric tests for the playlist manager's status broadcasts, the saved playlist file,
 * Playlist navigation and DateParser. setUp registers a receiver for the manager's five status
 * actions and adds each one it receives to seen as its action suffix, followed by the EXTRA_STATUS
 * value when there is one. start clears seen, launches Podcast3405 and waits for a given entry, so
 * each test checks the broadcasts of one launch in order; close ends a launch and waits for its
 * save.
 */
package com.mivorio.dev86290.app230516;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Prefix shared by the manager's broadcast actions; the receiver cuts it off, so entries in
     * seen read like PLAYLIST_NOT_LOADED NOT_FOUND.
     */
    private static final String BROADCAST = "com.mivorio.dev86290.app230516.Podcast3405.PlaylistManager.broadcast.";
    private static final String FILENAME = "Podcast3405_playlist.json";

    private AndroidHost host;
    private final List<String> seen = new ArrayList<String>();

    @Before
    public void setUp() {
        host = new AndroidHost();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_SAVED", "PLAYLIST_EXPANDED", "ERROR"})
            filter.addAction(BROADCAST + action);
        // A filter may list categories that an intent lacks, so broadcasts with no category still
        // match and those marked default also match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = intent.getStringExtra(Podcast3405_PlaylistManager.EXTRA_STATUS);
                seen.add(intent.getAction().substring(BROADCAST.length()) + (status == null ? "" : " " + status));
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private ActivityController<Podcast3405> start(String lastBroadcast) {
        // Clears entries from earlier launches so seen holds only this launch's broadcasts, in the
        // order they arrived.
        seen.clear();
        ActivityController<Podcast3405> controller = Robolectric.buildActivity(Podcast3405.class).setup();
        // Returns only after the named status broadcast, so the assertions never run while the
        // load or save is still under way.
        host.waitFor(() -> seen.contains(lastBroadcast));
        return controller;
    }

    private static List<String> titles(Podcast3405 screen) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < screen.getListAdapter().getCount(); i++)
            titles.add(((AudioItem) screen.getListAdapter().getItem(i)).getTitle());
        return titles;
    }

    @Test
    public void firstStartExpandsTheTrackArraysAndSavesThem() {
        Podcast3405 screen = start("PLAYLIST_SAVED").get();

        // With no saved file the manager reports NOT_FOUND, builds the playlist from the resource
        // arrays and saves it, in exactly this order.
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED NOT_FOUND", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), seen);
        assertEquals(Arrays.asList(host.app.getResources().getStringArray(R.array.Podcast3405_track_titles)), titles(screen));
        assertTrue(host.app.getFileStreamPath(FILENAME).exists());
    }

    @Test
    public void savedFileIsLoadedWhileFreshAndReexpandedWhenStaleOrCorrupt() throws Exception {
        // The first launch writes the file and close waits for its save, so the next launch finds
        // it fresh.
        close(start("PLAYLIST_SAVED"));

        ActivityController<Podcast3405> controller = start("PLAYLIST_SAVED");
        // A fresh file is loaded without being expanded again, and it is saved once more.
        assertEquals(Arrays.asList("PLAYLIST_LOADED", "PLAYLIST_SAVED"), seen);
        assertEquals(3, titles(controller.get()).size());
        close(controller);

        File file = host.app.getFileStreamPath(FILENAME);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // 25 hours is 90,000,000 ms back from now, old enough that the next launch reports STALE
        // and expands again.
        json.put("timestamp", System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        Files.write(file.toPath(), json.toString().getBytes("UTF-8"));
        controller = start("PLAYLIST_EXPANDED");
        // Only the first two entries are checked because more broadcasts may follow the expand.
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED STALE", "PLAYLIST_EXPANDED"), seen.subList(0, 2));
        close(controller);

        // Text that is not JSON must give ERROR_LOADING and a new expand rather than a crash.
        Files.write(file.toPath(), "{ not json".getBytes("UTF-8"));
        start("PLAYLIST_EXPANDED");
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED ERROR_LOADING", "PLAYLIST_EXPANDED"), seen.subList(0, 2));
    }

    /**
     * Closes the screen, which saves its playlist, and waits for the save.
     */
    private void close(ActivityController<Podcast3405> controller) {
        // Runs the rest of the lifecycle so the screen's save on close starts; settle then waits
        // for it to finish.
        controller.pause().stop().destroy();
        host.settle();
    }

    @Test
    public void cancelRefusesAnExpandStillQueued() {
        // The service instance is called directly below, so the commands are not delivered through
        // startService.
        Podcast3405_PlaylistManager manager = host.service(Podcast3405_PlaylistManager.class);
        Looper worker = (Looper) AndroidHost.field(manager, "mServiceLooper");
        // Pausing the worker's looper keeps the expand queued, so the cancel arrives before the
        // expand starts.
        shadowOf(worker).pause();
        Intent expand = new Intent(Podcast3405_PlaylistManager.ACTION_EXPAND);
        // The storage key is set so the build has what the manager needs to expand it.
        expand.putExtra(Podcast3405_PlaylistManager.EXTRA_PLAYLIST, new PlaylistBuilder(host.app).setStorageKey("Podcast3405/test").build());
        expand.putExtra(Podcast3405_PlaylistManager.EXTRA_FILES_RES_ID, R.array.Podcast3405_track_files);
        // Start ids 1 and 2 are given in order, the same way the platform numbers successive
        // commands.
        manager.onStartCommand(expand, 0, 1);
        manager.onStartCommand(new Intent(Podcast3405_PlaylistManager.ACTION_CANCEL), 0, 2);
        shadowOf(worker).unPause();
        // Once unpaused, idle runs the queued expand, which must refuse to start because of the
        // cancel and report CANCELLED_EXPANDING.
        shadowOf(worker).idle();
        host.settle();

        assertEquals("ERROR CANCELLED_EXPANDING", seen.get(0));
    }

    @Test
    public void nextAndPreviousStopAtTheEndsUnlessRepeatingAll() {
        // Two tracks with index 1 as the last, so each move below is at one end of the list.
        Playlist playlist = new PlaylistExpander("Podcast3405/test", "test")
                .addTracks(new String[] {"http://a.example.com/1.mp3", "http://a.example.com/2.mp3"}, new String[] {"1", "2"},
                        new String[] {"", ""}, new String[] {"URI", "URI"}).build();
        playlist.setCurrentIndex(1);
        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        // With ONE_TRACK a manual advance from the last track returns false and leaves the index
        // at 1.
        assertFalse(playlist.advance(PlaylistAdvance.MANUAL));
        assertEquals(1, playlist.getCurrentIndex());
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        // With ALL_TRACKS advancing from 1 wraps to 0, and previous from 0 wraps back to 1.
        assertTrue(playlist.advance(PlaylistAdvance.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(playlist.previous());
        assertEquals(1, playlist.getCurrentIndex());
        playlist.setCurrentIndex(0);
        playlist.setRepeatMode(RepeatMode.OFF);
        // With repeat off, previous from the first track returns false and keeps index 0.
        assertFalse(playlist.previous());
        assertEquals(0, playlist.getCurrentIndex());
    }

    @Test
    public void datesParseFromFeedsAndPlaylistsOrNotAtAll() {
        // A feed's RFC 822 date parses to epoch milliseconds in GMT; text that is not a date gives
        // null rather than an exception.
        assertEquals(1793692800000L, DateParser.parse("Tue, 03 Nov 2026 08:00:00 GMT").getTime());
        assertNull(DateParser.parse("next Tuesday"));
    }
}
