/*
 * Robolectric tests for the podcast list screen: its rows, transport buttons, repeat box, options
 * menu, row context menu and banner, played through AudioService with episodes served by
 * WebServer. setUp registers a 60 second media duration for each episode URL, gets the audio
 * service, launches Podcast3405 and waits until it has three rows and a bound audioCacheService.
 * The tests read rows through row, which builds a new view each time, so what a row shows is read
 * fresh after each step. Context menu choices go through contextMenu and pick, which call the
 * activity's handlers directly; choose and click also settle afterwards.
 */
package com.mivorio.dev86290.app230516;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PodcastListTest {
    private static final String[] URLS = {"http://podcast.example.com/episodes/episode1.mp3",
            "http://podcast.example.com/episodes/episode2.mp3", "http://podcast.example.com/episodes/episode3.mp3"};

    private AndroidHost host;
    private WebServer web;
    private Podcast3405 screen;
    private AudioService audio;

    @Before
    public void setUp() throws Exception {
        host = new AndroidHost();
        web = new WebServer();
        // Each URL needs a registered duration before anything prepares it, since a URL without
        // one cannot be played under Robolectric.
        for (String url : URLS) AndroidHost.registerMedia(url, 60000);
        audio = host.service(AudioService.class);
        screen = Robolectric.buildActivity(Podcast3405.class).setup().get();
        // All three conditions are needed before any test runs: the adapter alone can appear
        // before its rows or the cache service.
        host.waitFor(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() == 3 && screen.audioCacheService != null);
    }

    @After
    public void tearDown() {
        web.stop();
    }

    private View row(int position) {
        // A null convertView makes the adapter inflate a new row, so it shows the current status
        // and not one left over in a reused view.
        return screen.getListAdapter().getView(position, null, screen.getListView());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // Waits for the work the click starts, so assertions see the state it leaves.
        host.settle();
    }

    /**
     * The row context menu as it opens for position, by item title.
     */
    private List<MenuItem> contextMenu(int position) {
        // A ContextMenuBuilder stands in for the menu a long press opens, so the menu is built
        // without a real long press.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        // The menu info's id is the position, which matches what the row click test passes.
        screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(row(position), position, position));
        List<MenuItem> items = new ArrayList<MenuItem>();
        for (int i = 0; i < menu.size(); i++) items.add(menu.getItem(i));
        return items;
    }

    private List<String> titles(List<MenuItem> items) {
        List<String> titles = new ArrayList<String>();
        for (MenuItem item : items) titles.add(item.getTitle().toString());
        return titles;
    }

    private void choose(int position, String title) {
        pick(position, title);
        host.settle();
    }

    /**
     * Chooses without waiting for what the choice starts.
     */
    private void pick(int position, String title) {
        for (MenuItem item : contextMenu(position))
            if (item.getTitle().toString().equals(title)) {
                // Passes the exact item from the menu as built for this row, so the handler sees
                // that row's menu info.
                screen.onContextItemSelected(item);
                return;
            }
        // A title that is not offered fails the test, so a choice that is missing is never skipped
        // without notice.
        throw new AssertionError(title + " not offered for row " + position);
    }

    @Test
    public void rowsShowDurationDescriptionDateAndStatus() {
        View row = row(0);
        assertEquals("Episode 1: Getting Started", text(row, R.id.title));
        // The description starts with the episode's duration, here 30:05.
        assertEquals("30:05 - The first episode.", text(row, R.id.description));
        assertFalse(text(row, R.id.date).isEmpty());
        // The date is shown, but not in the raw form the feed gives.
        assertFalse(text(row, R.id.date).contains("2026 08:00"));

        screen.audioCacheService.putItem(URLS[1], ItemStatus.PAUSED);
        // 95000 ms is 1 minute 35 seconds, which the row shows as 1:35 in its status.
        screen.audioCacheService.putInt(URLS[1], 95000);
        assertEquals("Paused at 1:35 (3%)", text(row(1), R.id.status));
        screen.audioCacheService.putItem(URLS[2], ItemStatus.DOWNLOADING);
        assertEquals("Downloading…", text(row(2), R.id.status));
    }

    @Test
    public void transportButtonsPlayPauseSkipAndStopThePlaylist() {
        // -1 means no track is current before the first play.
        assertEquals(-1, screen.playlist.getCurrentIndex());
        click(R.id.play);
        // Play with nothing current starts the first track, and only that row shows its play
        // marker.
        assertTrue(audio.isPlaying());
        assertEquals(URLS[0], audio.getCurrentItem().getUrl());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.play_marker).getVisibility());
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.play_marker).getVisibility());
        assertEquals("Streaming", text(row(0), R.id.status));

        click(R.id.next);
        assertEquals(1, audio.getCurrentTrackIndex());
        assertEquals("Streaming", text(row(1), R.id.status));
        // Skipping must clear the status of the row that was playing, not only set the new one.
        assertEquals("the row left behind has no play status", "", text(row(0), R.id.status));
        click(R.id.pause);
        assertTrue(audio.isPaused());
        click(R.id.prev);
        assertEquals(0, audio.getCurrentTrackIndex());
        click(R.id.stop);
        assertEquals(PlaybackState.Stopped, audio.getState());
    }

    @Test
    public void repeatBoxCyclesFromThePlaylistsModeAndIsStored() {
        List<String> toasts = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            // Each click moves to the next mode and shows a toast; three clicks starting from OFF
            // go through ONE_TRACK and ALL_TRACKS back to OFF.
            click(R.id.indicator_repeat_box);
            toasts.add(ShadowToast.getTextOfLatestToast() + " " + screen.playlist.getRepeatMode());
        }
        assertEquals(Arrays.asList("Repeating current song. ONE_TRACK", "Repeating all songs. ALL_TRACKS", "Repeat is off. OFF"), toasts);
        // The mode is stored under REPEAT_MODE in preferences named after SoundBoardActivity, so
        // it lasts past the screen.
        assertEquals("OFF", host.app.getSharedPreferences("com.mivorio.dev86290.app230516.SoundBoardActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", null));
    }

    @Test
    public void tappingARowOpensItsEpisode() {
        screen.getListView().performItemClick(row(2), 2, 2);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Podcast3405_Episode.class.getName(), intent.getComponent().getClassName());
        // The episode screen gets the tapped position as TRACK_INDEX.
        assertEquals(2, intent.getIntExtra("TRACK_INDEX", -1));
    }

    @Test
    public void optionsMenuRefreshesRepeatsAndOpensTheOtherScreens() {
        Menu menu = StartApp.optionsMenu(screen);
        // Go to current track stays hidden while nothing is playing.
        assertFalse(menu.findItem(R.id.goto_current_track).isVisible());

        menu.performIdentifierAction(R.id.refresh, 0);
        // Refresh shows an action view while it loads and removes it when the load ends, and the
        // list keeps its three rows.
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        host.settle();
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertEquals(3, screen.getListAdapter().getCount());

        menu.performIdentifierAction(R.id.repeat_mode_all, 0);
        assertEquals(RepeatMode.ALL_TRACKS, audio.getRepeatMode());

        menu.performIdentifierAction(R.id.preferences, 0);
        assertEquals(PodcastPreferences.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Streaming track 1 makes it current; the menu is then read again so go to current track
        // reflects that.
        choose(1, "Stream");
        menu = StartApp.optionsMenu(screen);
        menu.performIdentifierAction(R.id.goto_current_track, 0);
        assertEquals(1, shadowOf(screen).getNextStartedActivity().getIntExtra("TRACK_INDEX", -1));
        menu.performIdentifierAction(R.id.stop, 0);
        host.settle();
        assertEquals(PlaybackState.Stopped, audio.getState());

        menu.performIdentifierAction(R.id.about, 0);
        // About opens a dialog whose version line is read from the latest dialog shown.
        TextView version = ShadowDialog.getLatestDialog().findViewById(R.id.app_version);
        assertEquals("Version 1.0", version.getText().toString());
    }

    @Test
    public void contextMenuDownloadsPlaysAndDeletesAnEpisode() {
        // The first episode is served as 5000 zero bytes, so the file size shows the download
        // completed.
        web.serve("/episodes/episode1.mp3", "audio/mpeg", new byte[5000]);
        // A row that has not been downloaded offers download and stream choices; once downloaded
        // it offers Play and Delete instead.
        assertEquals(Arrays.asList("Download and play", "Download", "Stream", "Share"), titles(contextMenu(0)));

        choose(0, "Download");
        host.waitFor(() -> screen.audioCacheService.getStatus(URLS[0]) == ItemStatus.DOWNLOADED);
        // The cache service stores the path of the downloaded file as the URL's string value.
        File file = new File(screen.audioCacheService.getStringValue(URLS[0]));
        assertEquals(5000, file.length());
        assertEquals("Downloaded", text(row(0), R.id.status));
        assertEquals(Arrays.asList("Play", "Delete", "Share"), titles(contextMenu(0)));

        // The cached file is played through a file URL, which needs its own registered duration.
        AndroidHost.registerMedia("file://" + file.getPath(), 60000);
        choose(0, "Play");
        assertTrue(audio.isPlayingCachedFile());
        choose(0, "Pause");
        assertTrue(audio.isPaused());
        // Seeking to 5000 ms first makes the rewind to 0 something the test can see.
        audio.seekTo(5000);
        choose(0, "Rewind");
        assertEquals(0, audio.getPosition());
        choose(0, "Stop");
        assertEquals(PlaybackState.Stopped, audio.getState());

        choose(0, "Delete");
        // Delete runs asynchronously, so the wait ends only when the file is gone and the toast
        // has appeared.
        host.waitFor(() -> !file.exists() && "Downloaded file deleted.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(file.exists());
    }

    @Test
    public void contextMenuStreamsCancelsAndShares() {
        // A 200 KiB body served slowly keeps the download in progress long enough to see
        // DOWNLOADING and cancel it.
        web.serveSlowly("/episodes/episode2.mp3", "audio/mpeg", new byte[200 * 1024], 20);
        // pick, not choose: settling here could let the download finish before the cancel.
        pick(1, "Download");
        host.waitFor(() -> screen.audioCacheService.getStatus(URLS[1]) == ItemStatus.DOWNLOADING);
        assertTrue(titles(contextMenu(1)).contains("Cancel download"));
        pick(1, "Cancel download");
        host.waitFor(() -> screen.audioCacheService.getStatus(URLS[1]) == ItemStatus.CANCELLED);

        choose(2, "Stream");
        assertTrue(audio.isStreaming());
        assertEquals(URLS[2], audio.getCurrentItem().getUrl());

        choose(2, "Share");
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The share text holds the episode title, its date in parentheses and the episode URL;
        // only the start and end are checked.
        assertTrue(text, text.startsWith("Listening to Episode 3: Wrapping Up (") && text.endsWith("2026) " + URLS[2]));
    }

    @Test
    public void bannerStandInHasNoAdAndATapOpensTheDevelopersPage() {
        ViewGroup content = (ViewGroup) screen.findViewById(R.id.contentLayout);
        // The banner is the last child of the content layout and is checked to have no children of
        // its own.
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertTrue(banner instanceof com.google.ads.AdView);
        assertEquals(0, ((ViewGroup) banner).getChildCount());

        // A tap on the banner opens the developer's page with ACTION_VIEW.
        banner.performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.appbuilder.example", intent.getDataString());
    }
}
