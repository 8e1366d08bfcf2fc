/*
 * Exercises the episode screen end to end under Robolectric. Each test opens the list screen, taps
 * a row, and starts Podcast3405_Episode from the intent the list sent, after carrying that intent
 * through a Parcel. The screen binds AudioCacheService and AudioService, and bound waits until
 * both fields are set before anything reads them. A WebServer, created per test and stopped
 * afterwards, is given bodies for the episode paths so downloads fail, succeed or run slowly
 * enough to cancel, and registerMedia gives the players a duration for each stream or cached file.
 * Menus are read and driven through StartApp.optionsMenu and a reflectively built
 * ContextMenuBuilder, and time moves only through host.advance, settle and waitFor.
 */
package com.mivorio.dev86290.app230516;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The episode screen Podcast3405_Episode as the list opens it, with the real cache and audio
 * services, the preferences screen and the about dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class EpisodeScreenTest {
    /**
     * The episode URLs serve as keys into AudioCacheService and for registering durations; their
     * paths are the ones handed to web.serve.
     */
    private static final String EP1 = "http://podcast.example.com/episodes/episode1.mp3";
    private static final String EP2 = "http://podcast.example.com/episodes/episode2.mp3";
    private static final String EP3 = "http://podcast.example.com/episodes/episode3.mp3";

    private AndroidHost host;
    /**
     * A path with nothing served makes a download end in ERROR, which the first download in the
     * downloads test relies on.
     */
    private WebServer web;

    @Before
    public void setUp() throws Exception {
        host = new AndroidHost();
        web = new WebServer();
    }

    @After
    public void tearDown() {
        web.stop();
    }

    /** The tapped row's episode, its saved position, and both kept when the screen is recreated. */
    @Test
    public void showsTheTappedEpisodeAndKeepsItOverRecreation() {
        ActivityController<Podcast3405> list = openList();
        // The position is saved in the cache before the episode opens, so the screen must read it
        // at start: 65000 ms shows as "1:05" and as the seek bar progress.
        host.service(AudioCacheService.class).putInt(EP2, 65000);
        ActivityController<Podcast3405_Episode> c = openEpisode(list, 1);
        Podcast3405_Episode e = c.get();

        assertEquals("Episode 2: The Middle Part", text(e, R.id.title_text));
        assertEquals("2 of 3", text(e, R.id.track_text));
        assertEquals("its place in activity_classes", 0, e.activityIndex);
        // The expected text is built from the fixed publish time with the same DateUtils call and
        // flags, relative to now, so the check holds whatever day the test runs.
        long date = ZonedDateTime.parse("Tue, 10 Nov 2026 08:00:00 GMT", DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
        assertEquals(DateUtils.getRelativeTimeSpanString(date, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE).toString(), text(e, R.id.date_text));
        assertEquals("The second episode.", text(e, R.id.description_text));
        assertEquals("40:10", text(e, R.id.time_total));
        assertEquals(65000, seekBar(e).getProgress());
        assertEquals("1:05", text(e, R.id.time_current));
        assertEquals(View.VISIBLE, e.findViewById(R.id.play).getVisibility());
        // Opening an episode plays nothing.
        assertEquals(PlaybackState.Stopped, e.audioService.getState());

        // recreate destroys and rebuilds the activity, and bound waits for the new instance's
        // services before the same fields are checked again.
        c.recreate();
        Podcast3405_Episode again = bound(c);
        assertEquals("Episode 2: The Middle Part", text(again, R.id.title_text));
        assertEquals("2 of 3", text(again, R.id.track_text));
        assertEquals(65000, seekBar(again).getProgress());
        assertEquals("1:05", text(again, R.id.time_current));
    }

    /** In STREAM mode, play streams, the seek bar follows the service, a drag seeks and is stored, pause and resume. */
    @Test
    public void playStreamsAndTheSeekBarFollowsAndSeeksTheService() {
        // Registering 95000 ms for the stream is why the seek bar max is 95000 and the total reads
        // "1:35".
        AndroidHost.registerMedia(EP3, 95000);
        Podcast3405_Episode e = openEpisode(openList(), 2).get();

        e.findViewById(R.id.play).performClick();
        // The status text is already "Streaming" right after the click, before waitFor lets the
        // player prepare.
        assertEquals("Streaming", text(e, R.id.status_text));
        host.waitFor(() -> e.audioService.isPlaying());
        assertTrue(e.audioService.isStreaming());
        assertFalse(e.audioCache.isCached(EP3));
        ItemStatus cached = e.audioCache.getStatus(EP3);
        // Streaming must not start a download as a side effect: any status but QUEUED or
        // DOWNLOADING is accepted, and the name appears in a failure.
        assertTrue(cached.name(), cached != ItemStatus.QUEUED && cached != ItemStatus.DOWNLOADING);
        assertEquals(View.VISIBLE, e.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, e.findViewById(R.id.play).getVisibility());
        assertEquals(95000, seekBar(e).getMax());
        assertEquals("1:35", text(e, R.id.time_total));

        host.advance(5000);
        // After 5000 ms the bar reads exactly 5000, so it follows the service's position rather
        // than its own timer.
        assertEquals(5000, seekBar(e).getProgress());
        assertEquals("0:05", text(e, R.id.time_current));

        // drag reports the change as coming from the user, so the screen seeks the service to
        // 30000 and also stores 30000 in the cache.
        drag(seekBar(e), 30000);
        host.settle();
        assertEquals(30000, e.audioService.getPosition());
        assertEquals("0:30", text(e, R.id.time_current));
        assertEquals(30000, e.audioCache.getInt(EP3));

        e.findViewById(R.id.pause).performClick();
        host.settle();
        assertEquals(PlaybackState.Paused, e.audioService.getState());
        assertEquals("Paused", text(e, R.id.status_text));
        assertEquals(View.VISIBLE, e.findViewById(R.id.play).getVisibility());
        assertEquals(30000, e.audioCache.getInt(EP3));
        // While paused the current time blinks.
        host.advance(500);
        // 500 ms is enough for the first blink to hide the current time.
        assertEquals(View.INVISIBLE, e.findViewById(R.id.time_current).getVisibility());

        e.findViewById(R.id.play).performClick();
        host.waitFor(() -> e.audioService.isPlaying());
        assertEquals(View.VISIBLE, e.findViewById(R.id.time_current).getVisibility());
        // The resumed position only has to be within 1000 ms of 30000, which allows for play
        // before the check.
        assertTrue(Math.abs(e.audioService.getPosition() - 30000) < 1000);
        assertEquals("Streaming", text(e, R.id.status_text));
    }

    /**
     * The preferences screen from the options menu switches play to
     * download-then-play, and its analytics opt-out hides the about dialog's notice.
     */
    @Test
    public void preferencesSwitchPlayToDownloadFirstAndAboutShowsVersionAndNotice() {
        ActivityController<Podcast3405_Episode> c = openEpisode(openList(), 0);
        Podcast3405_Episode e = c.get();

        // The about dialog is checked first, while analytics is still enabled, so the notice is
        // visible.
        select(e, R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.analytics_notice).getVisibility());
        about.dismiss();

        select(e, R.id.preferences);
        Intent intent = shadowOf(e).getNextStartedActivity();
        assertEquals(PodcastPreferences.class.getName(), intent.getComponent().getClassName());
        // The episode screen is paused and stopped, and the preferences screen is built by hand
        // from the intent the menu sent.
        c.pause().stop();
        ActivityController<PodcastPreferences> prefs = Robolectric.buildActivity(PodcastPreferences.class, intent).setup();
        PreferenceScreen screen = prefs.get().getPreferenceScreen();
        ListPreference playMode = (ListPreference) prefs.get().findPreference("play_mode");
        assertEquals("STREAM", playMode.getValue());
        assertEquals(Arrays.asList("Stream", "Download, then play"), strings(playMode.getEntries()));
        // click opens the ListPreference's choice dialog, and item 1 picks the second entry.
        click(screen, playMode);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choice).clickOnItem(1);
        // The dismiss the preference then posts on the dialog's window, which Robolectric never runs.
        choice.dismiss();
        host.settle();
        // The choice is read straight from the default shared preferences under play_mode.
        assertEquals("DOWNLOAD_AND_PLAY", PreferenceManager.getDefaultSharedPreferences(e).getString("play_mode", null));
        CheckBoxPreference analytics = (CheckBoxPreference) prefs.get().findPreference("enable_analytics");
        assertTrue(analytics.isChecked());
        click(screen, analytics);
        assertFalse(analytics.isChecked());
        prefs.pause().stop().destroy();
        // The episode screen is restarted only after the preferences screen is destroyed, as when
        // the user returns to it.
        c.restart().start().resume();
        host.settle();

        web.serve("/episodes/episode1.mp3", "audio/mpeg", new byte[64 * 1024]);
        e.findViewById(R.id.play).performClick();
        String path = e.audioCache.getStringValue(EP1);
        AndroidHost.registerMedia("file://" + path, 1805000);
        host.waitFor(() -> e.audioService.isPlaying());
        assertTrue(new File(path).exists());
        assertTrue(e.audioCache.isCached(EP1));
        assertTrue(e.audioService.isPlayingCachedFile());
        assertEquals("Playing", text(e, R.id.status_text));
        assertEquals(View.VISIBLE, e.findViewById(R.id.pause).getVisibility());

        // Robolectric prepares a managed dialog only when it creates it, so the opted-out notice is
        // looked at in the about dialog of a new screen.
        c.recreate();
        select(bound(c), R.id.about);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.analytics_notice).getVisibility());
    }

    /**
     * Downloads: the options and context menus follow the cache state; refused and
     * failed downloads, progress text and bar, cancel, completion and delete.
     */
    @Test
    public void downloadsFromTheMenusShowProgressCancelErrorAndDelete() throws Exception {
        Podcast3405_Episode e = openEpisode(openList(), 0).get();
        assertTrue(shown(e, R.id.download));
        assertFalse(shown(e, R.id.cancel_download));
        assertFalse(shown(e, R.id.delete));
        assertFalse(shown(e, R.id.goto_current_track));
        // Nothing is cached yet, so download shows and cancel, delete and go-to-current stay
        // hidden; context menu entries are compared as raw ids.
        assertEquals(Arrays.asList(11, 12, 14), contextMenu(e));

        // Not on the server, then an HTML page instead of audio.
        select(e, R.id.download);
        // Nothing is served at the path yet, so this download ends in ERROR.
        host.waitFor(() -> e.audioCache.getStatus(EP1) == ItemStatus.ERROR);
        assertEquals("Error", text(e, R.id.status_text));
        // A text/html body is refused as well, leaving the episode uncached and the download item
        // offered again.
        web.serve("/episodes/episode1.mp3", "text/html", new byte[1000]);
        select(e, R.id.download);
        host.waitFor(() -> e.audioCache.getStatus(EP1) == ItemStatus.ERROR);
        assertEquals("Error", text(e, R.id.status_text));
        assertFalse(e.audioCache.isCached(EP1));
        assertTrue(shown(e, R.id.download));

        // Cancelled while the progress shows.
        web.serveSlowly("/episodes/episode1.mp3", "audio/mpeg", new byte[100 * 1024], 10);
        List<String> seen = new ArrayList<String>();
        BroadcastReceiver user = onProgress(() -> {
            // Only the first progress broadcast records the screen, and it then cancels from
            // inside the receiver, so the snapshot is taken mid-download.
            if (!seen.isEmpty()) return;
            ProgressBar bar = (ProgressBar) e.findViewById(R.id.download_progress);
            seen.add(text(e, R.id.status_text));
            seen.add(bar.getVisibility() + " " + bar.getMax() + " " + (bar.getProgress() < bar.getMax()));
            seen.add(shown(e, R.id.cancel_download) + " " + shown(e, R.id.download));
            seen.add(String.valueOf(contextMenu(e)));
            select(e, R.id.cancel_download);
        });
        select(e, R.id.download);
        host.waitFor(() -> e.audioCache.getStatus(EP1) == ItemStatus.CANCELLED);
        // Unregistered once the download is cancelled, so later downloads in this test do not run
        // the action.
        host.app.unregisterReceiver(user);
        // The text must look like "Downloading 12.5 KB of 100.0 KB": one decimal place, with the
        // total taken from the 100 KB body.
        assertTrue(seen.get(0), seen.get(0).matches("Downloading \\d+\\.\\d KB of 100\\.0 KB"));
        // Bar visible, with max 100 and progress not yet at the max.
        assertEquals(View.VISIBLE + " 100 true", seen.get(1));
        assertEquals("true false", seen.get(2));
        assertEquals("[13]", seen.get(3));
        assertEquals("Cancelled", text(e, R.id.status_text));
        assertEquals(View.GONE, e.findViewById(R.id.download_progress).getVisibility());
        assertFalse(e.audioCache.isCached(EP1));
        assertTrue(shown(e, R.id.download));

        // Downloaded through the context menu, then deleted through the options menu.
        web.serve("/episodes/episode1.mp3", "audio/mpeg", new byte[100 * 1024]);
        // The context item is delivered by calling onContextItemSelected with a RoboMenuItem; here
        // it ends in DOWNLOADED without starting playback.
        e.onContextItemSelected(new RoboMenuItem(12));
        host.waitFor(() -> e.audioCache.getStatus(EP1) == ItemStatus.DOWNLOADED);
        String path = e.audioCache.getStringValue(EP1);
        assertTrue(new File(path).exists());
        assertEquals("Downloaded", text(e, R.id.status_text));
        assertEquals(PlaybackState.Stopped, e.audioService.getState());
        assertEquals(Arrays.asList(15, 19), contextMenu(e));
        assertFalse(shown(e, R.id.download));
        assertTrue(shown(e, R.id.delete));
        select(e, R.id.delete);
        // Deletion is awaited until the cache no longer reports EP1, and the file at the stored
        // path must be gone too.
        host.waitFor(() -> !e.audioCache.isCached(EP1));
        assertFalse(new File(path).exists());
        assertFalse(e.audioCache.isCached(EP1));
        assertEquals("Deleted", text(e, R.id.status_text));
        // After 4500 ms the "Deleted" status is cleared to empty text.
        host.advance(4500);
        assertEquals("", text(e, R.id.status_text));
        assertTrue(shown(e, R.id.download));
        assertEquals(Arrays.asList(11, 12, 14), contextMenu(e));
    }

    /**
     * Playback: stream forced from the context menu, rewind, go to the current track
     * from another episode (kept over recreation), pause, stop, and download and play.
     */
    @Test
    public void playbackOptionsAndContextMenuActOnThePlayingTrack() {
        // play_mode is DOWNLOAD_AND_PLAY, yet context item 14 below streams, as isStreaming and
        // the uncached EP2 show.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("play_mode", "DOWNLOAD_AND_PLAY").commit();
        AndroidHost.registerMedia(EP2, 2410000);
        ActivityController<Podcast3405> list = openList();
        ActivityController<Podcast3405_Episode> first = openEpisode(list, 1);
        Podcast3405_Episode a = first.get();

        a.onContextItemSelected(new RoboMenuItem(14));
        host.waitFor(() -> a.audioService.isPlaying());
        assertTrue(a.audioService.isStreaming());
        assertFalse(a.audioCache.isCached(EP2));
        host.advance(10000);
        assertTrue(contextMenu(a).containsAll(Arrays.asList(16, 17, 18)));
        // Rewind moves the position back under 1000, resets the bar and also stores 0 in the
        // cache.
        select(a, R.id.rewind);
        host.settle();
        assertTrue(a.audioService.getPosition() < 1000);
        assertEquals(0, seekBar(a).getProgress());
        assertEquals(0, a.audioCache.getInt(EP2));
        host.advance(5000);
        // The first episode screen goes to the background while the service keeps playing episode
        // 2.
        first.pause().stop();

        // Back on the list, another episode while episode 2 plays.
        list.restart().start().resume();
        ActivityController<Podcast3405_Episode> second = openEpisode(list, 0);
        Podcast3405_Episode b = second.get();
        assertEquals("1 of 3", text(b, R.id.track_text));
        assertEquals(View.VISIBLE, b.findViewById(R.id.play).getVisibility());
        // Episode 1 is not the track playing, so its context menu lacks an item the playing
        // episode's menu had.
        assertFalse(contextMenu(b).contains(16));
        // A drag on an episode that is not playing stores its position and leaves the service alone.
        drag(seekBar(b), 20000);
        host.settle();
        assertEquals(20000, b.audioCache.getInt(EP1));
        // The service stays on episode 2 at about 5000 ms after the rewind, so it is below 10000
        // and not the dragged 20000.
        assertTrue(b.audioService.getPosition() < 10000);
        assertTrue(shown(b, R.id.goto_current_track));
        // Going to the current track switches this screen to episode 2 in place, with the pause
        // button shown because that track plays.
        select(b, R.id.goto_current_track);
        assertEquals("2 of 3", text(b, R.id.track_text));
        assertFalse(shown(b, R.id.goto_current_track));
        assertEquals(View.VISIBLE, b.findViewById(R.id.pause).getVisibility());

        second.recreate();
        Podcast3405_Episode c = bound(second);
        assertEquals("2 of 3", text(c, R.id.track_text));
        host.advance(2000);
        // Two seconds after recreation the bar is within 1000 ms of the service, so updates resume
        // on the new instance.
        assertEquals(c.audioService.getPosition(), seekBar(c).getProgress(), 1000);

        c.onContextItemSelected(new RoboMenuItem(18));
        host.settle();
        assertTrue(c.audioService.getPosition() < 1000);
        c.onContextItemSelected(new RoboMenuItem(16));
        host.settle();
        assertEquals(PlaybackState.Paused, c.audioService.getState());
        assertEquals("Paused", text(c, R.id.status_text));
        select(c, R.id.stop);
        host.settle();
        assertEquals(PlaybackState.Stopped, c.audioService.getState());
        assertEquals(0, seekBar(c).getProgress());
        assertEquals(View.VISIBLE, c.findViewById(R.id.play).getVisibility());

        web.serve("/episodes/episode2.mp3", "audio/mpeg", new byte[64 * 1024]);
        c.onContextItemSelected(new RoboMenuItem(11));
        String path = c.audioCache.getStringValue(EP2);
        AndroidHost.registerMedia("file://" + path, 2410000);
        host.waitFor(() -> c.audioService.isPlaying());
        assertTrue(c.audioService.isPlayingCachedFile());
        assertEquals("Playing", text(c, R.id.status_text));
        assertTrue(contextMenu(c).containsAll(Arrays.asList(16, 17, 19)));
        assertFalse(contextMenu(c).contains(15));
    }

    // ---- the user's side

    /** The list screen, started as the launcher does, once its rows are shown. */
    private ActivityController<Podcast3405> openList() {
        // setup drives the activity to resumed; the rows then load asynchronously, so waitFor
        // holds until the adapter has at least one.
        ActivityController<Podcast3405> list = Robolectric.buildActivity(Podcast3405.class).setup();
        Podcast3405 screen = list.get();
        host.waitFor(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() > 0);
        return list;
    }

    /**
     * Taps the row; the intent the list sends goes through a Parcel, as the platform carries it,
     * to start the episode screen, while the list goes to the background.
     */
    private ActivityController<Podcast3405_Episode> openEpisode(ActivityController<Podcast3405> list, int row) {
        Podcast3405 screen = list.get();
        ListView rows = screen.getListView();
        // The click passes the adapter's view, position and id as a tap would, and the intent it
        // starts is captured, not run.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, rows.getAdapter().getItemId(row));
        Intent sent = shadowOf(screen).getNextStartedActivity();
        // The list goes to the background before the episode screen is built, so the two are never
        // resumed together.
        list.pause().stop();
        Parcel parcel = Parcel.obtain();
        try {
            // Writing the intent out and reading it back makes any extra that does not survive
            // parcelling fail here; setDataPosition(0) rewinds for the read.
            sent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent carried = Intent.CREATOR.createFromParcel(parcel);
            ActivityController<Podcast3405_Episode> c = Robolectric.buildActivity(Podcast3405_Episode.class, carried).setup();
            bound(c);
            return c;
        } finally {
            // Recycled in finally, so the parcel is released even when setup throws.
            parcel.recycle();
        }
    }

    private Podcast3405_Episode bound(ActivityController<Podcast3405_Episode> c) {
        Podcast3405_Episode e = c.get();
        // Both services bind asynchronously, so the fields stay null until their connections
        // complete; waitFor holds until both are set.
        host.waitFor(() -> e.audioService != null && e.audioCache != null);
        assertNotNull(e.audioService);
        return e;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static SeekBar seekBar(Activity a) {
        return (SeekBar) a.findViewById(R.id.seekbar);
    }

    /** A drag on the seek bar: the progress set from the user's touch. */
    private static void drag(SeekBar bar, int progress) {
        // setProgressInternal(progress, true, false) passes fromUser as true, which setProgress
        // does not, so the screen's listener treats the change as a drag.
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal",
                ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
    }

    private static boolean shown(Activity a, int id) {
        // A missing id makes findItem return null, so this throws instead of answering false.
        return StartApp.optionsMenu(a).findItem(id).isVisible();
    }

    /** Selects a visible options item, as a tap does. */
    private static void select(Activity a, int id) {
        Menu menu = StartApp.optionsMenu(a);
        // Visibility is asserted first so a test never acts on an item a user could not tap; a
        // failure names the id's resource entry.
        assertTrue("not shown: " + a.getResources().getResourceEntryName(id), menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
    }

    /** The ids of the context menu a long press on the play/pause buttons opens. */
    private static List<Integer> contextMenu(Activity a) {
        ContextMenu menu;
        try {
            // ContextMenuBuilder is a hidden platform class, so it is built by reflection, and any
            // failure becomes an AssertionError.
            menu = (ContextMenu) Class.forName("com.android.internal.view.menu.ContextMenuBuilder")
                    .getConstructor(Context.class).newInstance(a);
        } catch (ReflectiveOperationException x) {
            throw new AssertionError(x);
        }
        // createContextMenu on the buttons container fills the menu through the handlers
        // registered for that view.
        a.findViewById(R.id.buttons).createContextMenu(menu);
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < menu.size(); i++) ids.add(menu.getItem(i).getItemId());
        return ids;
    }

    /** Runs action on the main thread at each download progress broadcast, after the screen got it. */
    private BroadcastReceiver onProgress(Runnable action) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                action.run();
            }
        };
        // Registered on the application for the progress action only; the caller unregisters the
        // returned receiver.
        host.app.registerReceiver(receiver, new IntentFilter("com.mivorio.dev86290.app230516.FileDownloader.broadcast.PROGRESS"));
        return receiver;
    }

    /** A tap on a preference of the screen. */
    private static void click(PreferenceScreen screen, Preference preference) {
        // Preference.performClick(PreferenceScreen) is hidden, so reflection calls it the way the
        // screen's list does on a tap.
        ReflectionHelpers.callInstanceMethod(Preference.class, preference, "performClick",
                ClassParameter.from(PreferenceScreen.class, screen));
    }

    private static List<String> strings(CharSequence[] values) {
        List<String> list = new ArrayList<String>();
        for (CharSequence value : values) list.add(value.toString());
        return list;
    }
}
