/*
 * Drives the real AudioService and SoundboardService under Robolectric with a three-track playlist
 * built from the Podcast3405 resource arrays, and checks the broadcasts they send. setUp registers
 * every track file as media, builds the playlist, and registers one receiver. That receiver turns
 * state, track and error broadcasts into short strings in events and keeps the last reported
 * position. Each test plays through play or send, lets the host settle or advance the clock, and
 * compares events(), which drains the list so each assertion sees only what happened since the
 * previous one. The last tests check PlaybackController, NetworkUtils and the PlayerCommand state
 * table directly.
 */
package com.mivorio.dev86290.app230516;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * AudioService and SoundboardService as the podcast screens drive them: the playlist the
 * PlaylistManager expands from the Podcast3405 arrays is handed to the real service, which is
 * then started with its intents; what it broadcasts is checked.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Prefix of the actions the receiver listens for; onReceive cuts it off to get the bare name,
     * so it must match the services' broadcast actions exactly.
     */
    private static final String BROADCAST = "com.mivorio.dev86290.app230516.broadcast.";
    /**
     * Prefix of every extra key, both the ones the services put on broadcasts and the ones the
     * tests put on PLAY intents.
     */
    private static final String EXTRA = "com.mivorio.dev86290.app230516.extra.";
    /**
     * Length in milliseconds given to every track; advancing the clock by it carries a playing
     * track to completion, which completionFollowsTheRepeatMode relies on.
     */
    private static final int DURATION = 10000;

    private AndroidHost host;
    private Application app;
    private Playlist playlist;
    /** STATE_CHANGED as "State index", TRACK_CHANGED as "Track index", ERROR as "Error message". */
    private final List<String> events = new ArrayList<String>();
    /**
     * SEEK_POSITION of the latest POSITION_CHANGED broadcast, or -1 until one arrives, so a
     * lower-bound check fails if no update came at all.
     */
    private int lastPosition = -1;

    @Before
    public void setUp() {
        // The services' players keep to MediaPlayer's valid-state rules: a call they refuse throws.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        host = new AndroidHost();
        app = host.app;
        Resources res = app.getResources();
        String[] files = res.getStringArray(R.array.Podcast3405_track_files);
        // Each track URL is registered with length DURATION before any service exists, so every
        // player that opens one finds it.
        for (String url : files) AndroidHost.registerMedia(url, DURATION);
        // As Podcast3405 and its PlaylistManager build the list.
        Playlist spec = new PlaylistBuilder(app).setStorageKey("Podcast3405/podcast_playlist_230516_86290_3405").build();
        // The expander takes the spec's id and name and the four parallel arrays; the size check
        // below guards the indexes 0 to 2 the tests use.
        playlist = new PlaylistExpander(spec.getId(), spec.getName()).addTracks(files,
                res.getStringArray(R.array.Podcast3405_track_titles),
                res.getStringArray(R.array.Podcast3405_track_descriptions),
                res.getStringArray(R.array.Podcast3405_track_types)).build();
        assertEquals(3, playlist.size());

        IntentFilter filter = new IntentFilter();
        for (String name : new String[] {"STATE_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "ERROR"})
            filter.addAction(BROADCAST + name);
        // An intent filter rejects an intent carrying a category it does not list, so
        // CATEGORY_DEFAULT is added to match broadcasts that carry it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction().substring(BROADCAST.length());
                if (action.equals("STATE_CHANGED")) {
                    AudioItem item = intent.getParcelableExtra(EXTRA + "CURRENT_ITEM");
                    // The state string is joined with the playlist index of the broadcast
                    // CURRENT_ITEM, giving entries such as "Playing 1".
                    events.add(intent.getStringExtra(EXTRA + "STATE") + " " + playlist.indexOf(item));
                } else if (action.equals("TRACK_CHANGED")) {
                    events.add("Track " + intent.getIntExtra(EXTRA + "TRACK_INDEX", -1));
                } else if (action.equals("ERROR")) {
                    events.add("Error " + intent.getStringExtra(EXTRA + "ERROR_MESSAGE"));
                } else if (action.equals("POSITION_CHANGED")) {
                    // Position updates stay out of events because they arrive as the clock moves,
                    // and they would make the exact list comparisons depend on timing.
                    lastPosition = intent.getIntExtra(EXTRA + "SEEK_POSITION", -1);
                }
            }
        }, filter);
    }

    /** Hands the playlist over and starts PLAY as Podcast3405.playTrack does. */
    private AudioService play(int index, int seekTo) {
        AudioService service = host.service(AudioService.class);
        service.setPlaylist(playlist);
        service.prepareQueue();
        // Auto-play is set before the intent is sent, so it is in force when the service handles
        // PLAY.
        service.setAutoPlay(true);
        send(playIntent(service, index, seekTo));
        return service;
    }

    private static Intent playIntent(AudioService service, int index, int seekTo) {
        Intent intent = new Intent(service.getPlayAction());
        intent.putExtra(EXTRA + "TRACK_INDEX", index);
        // A negative seekTo leaves SEEK_TO off the intent entirely, so callers pass -1 for a plain
        // play.
        if (seekTo >= 0) intent.putExtra(EXTRA + "SEEK_TO", seekTo);
        return intent;
    }

    private void send(Intent intent) {
        app.startService(intent);
        // Settling after every start lets the service handle the intent and lets its broadcasts
        // reach the receiver before the caller reads events.
        host.settle();
    }

    /** The events so far, which are then forgotten. */
    private List<String> events() {
        // The list is copied and then cleared, so a test discards setup events by calling events()
        // and ignoring the result.
        List<String> copy = new ArrayList<String>(events);
        events.clear();
        return copy;
    }

    @Test
    public void playPreparesAndPlaysTheTrack() {
        AudioService service = play(1, -1);
        assertEquals(Arrays.asList("Track 1", "Preparing 1", "Playing 1"), events());
        assertTrue(service.isPlaying());
        host.advance(1000);
        // After 1000 ms on the clock, at least half of that must have been reported, which leaves
        // room for how often POSITION_CHANGED is sent.
        assertTrue(lastPosition >= 500);
    }

    @Test
    public void pauseThenPlayResumes() {
        AudioService service = play(1, -1);
        host.advance(3000);
        // Drains Track, Preparing and Playing, so only the pause broadcast is compared next.
        events();
        send(new Intent(service.getPauseAction()));
        assertEquals(Arrays.asList("Paused 1"), events());
        int paused = service.getPosition();
        host.advance(2000);
        send(playIntent(service, 1, -1));
        // Resumed, not loaded again.
        assertEquals(Arrays.asList("Playing 1"), events());
        // The 2000 ms spent paused must not have moved the position.
        assertEquals(paused, service.getPosition());
        host.advance(1000);
        assertTrue(lastPosition > paused);
    }

    /** SEEK_TO when the track is loaded, and on the track already playing. */
    @Test
    public void seekToIsHonoured() {
        AudioService service = play(0, 4000);
        assertEquals(4000, service.getPosition());
        // A second PLAY with SEEK_TO on the track already playing adds only one more "Playing 0",
        // with no new Track or Preparing.
        send(playIntent(service, 0, 8000));
        assertEquals(8000, service.getPosition());
        assertEquals(Arrays.asList("Track 0", "Preparing 0", "Playing 0", "Playing 0"), events());
    }

    @Test
    public void nextAndPrevChangeTheTrack() {
        AudioService service = play(1, -1);
        events();
        send(new Intent(service.getSkipAction()));
        assertEquals(Arrays.asList("Track 2", "Preparing 2", "Playing 2"), events());
        send(new Intent(service.getPrevAction()));
        send(new Intent(service.getPrevAction()));
        assertEquals(Arrays.asList("Track 1", "Preparing 1", "Playing 1", "Track 0", "Preparing 0", "Playing 0"), events());
    }

    /** A finished track moves on by the repeat mode. */
    @Test
    public void completionFollowsTheRepeatMode() {
        AudioService service = play(1, -1);
        events();
        // One full DURATION completes track 1, and with the starting repeat mode the service moves
        // on to track 2.
        host.advance(DURATION);
        assertEquals(Arrays.asList("Track 2", "Preparing 2", "Playing 2"), events());
        host.advance(DURATION);
        assertEquals("OFF stops after the last", Arrays.asList("Stopped 2"), events());
        assertFalse(service.isPlaying());

        service.setRepeatMode(RepeatMode.ONE_TRACK);
        // With ONE_TRACK, the completion of track 2 reloads the same track: Preparing and Playing
        // but no Track broadcast, because the index does not change.
        send(playIntent(service, 2, -1));
        events();
        host.advance(DURATION);
        assertEquals(Arrays.asList("Preparing 2", "Playing 2"), events());

        // The mode changes on the playing track without a new intent, and the next completion
        // wraps from the last index 2 to index 0.
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        host.advance(DURATION);
        assertEquals(Arrays.asList("Track 0", "Preparing 0", "Playing 0"), events());
    }

    @Test
    public void stopStops() {
        AudioService service = play(1, -1);
        events();
        send(new Intent(service.getStopAction()));
        assertEquals(Arrays.asList("Stopped 1"), events());
        assertFalse(service.isPlaying());
        // After stop, a full DURATION of clock time brings no broadcasts at all, not even a
        // completion.
        host.advance(DURATION);
        assertEquals(Collections.emptyList(), events());
    }

    /** A source that cannot be opened, and one that fails while it plays. */
    @Test
    public void failingSourceBroadcastsError() {
        // Both failures below must report this same resource string, so the message text does not
        // tell them apart.
        String message = app.getString(R.string.error_accessing_audio_file);
        // Track 0 fails at setDataSource with an IOException, so it never reaches Preparing: the
        // expected events are "Track 0" and then the error.
        ShadowMediaPlayer.addException(DataSource.toDataSource(playlist.getItem(0).getUrl()), new IOException("unreachable"));
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(DURATION, 0);
        // Track 2 opens normally, but a MediaPlayer error is raised 2000 ms into playback, inside
        // the 3000 ms advanced below, so "Stopped 2" comes before the error.
        failing.scheduleErrorAtOffset(2000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(playlist.getItem(2).getUrl()), failing);

        AudioService service = play(0, -1);
        assertEquals(Arrays.asList("Track 0", "Error " + message), events());
        send(playIntent(service, 2, -1));
        host.advance(3000);
        assertEquals(Arrays.asList("Track 2", "Preparing 2", "Playing 2", "Stopped 2", "Error " + message), events());
    }

    @Test
    public void soundboardPlaysAndRestartsAPlayingSound() {
        SoundboardService service = host.service(SoundboardService.class);
        service.setPlaylist(playlist);
        // There is no setAutoPlay call here, yet the PLAY intent still gives Preparing and
        // Playing.
        service.prepareQueue();
        send(playIntent(service, 0, -1));
        assertEquals(Arrays.asList("Track 0", "Preparing 0", "Playing 0"), events());
        host.advance(3000);
        assertTrue(service.getPosition() >= 3000);
        // A second PLAY for the sound that is already playing restarts it at 0 and leaves it
        // playing, rather than pausing or resuming it.
        send(playIntent(service, 0, -1));
        assertEquals(0, service.getPosition());
        assertTrue(service.isPlaying());
    }

    /** A stream paused after a seek, then another stream on the recreated player: it starts at 0. */
    @Test
    public void recreatedPlayerStartsTheNextStreamAtZero() throws IOException {
        PlaybackController controller = new PlaybackController();
        controller.setDataSource(playlist.getItem(0).getUrl());
        // prepareAsync is followed by settle so the player is prepared before start, because setUp
        // makes calls in invalid states fail.
        controller.prepareAsync();
        host.settle();
        controller.start();
        controller.seekTo(4000);
        controller.pause();
        controller.recreate();
        controller.setDataSource(playlist.getItem(1).getUrl());
        // After recreate, the new data source must report 0, not the 4000 the previous stream was
        // paused at.
        assertEquals(0, controller.getCurrentPosition());
    }

    /** The stream lookups take their wifi or mobile intervals from isWifiConnected. */
    @Test
    public void wifiIsToldFromMobileAndARelativeUrlIsNotReachable() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network starts out as mobile, so isWifiConnected is false until the shadow is
        // given a connected wifi network.
        assertEquals(ConnectivityManager.TYPE_MOBILE, manager.getActiveNetworkInfo().getType());
        assertFalse(NetworkUtils.isWifiConnected(app));
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtils.isWifiConnected(app));
        // A bare relative path with no scheme or host counts as not reachable.
        assertFalse(NetworkUtils.isUrlReachable("episodes/episode1.mp3"));
    }

    /** The commands PlaybackController checks, against MediaPlayer's table of valid states. */
    @Test
    public void commandsAreAllowedInMediaPlayersValidStates() {
        // Each set lists the MediaPlayer states in which a command is valid; prepared holds the
        // four states after preparation.
        EnumSet<PlayerState> prepared = EnumSet.of(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED);
        EnumSet<PlayerState> stoppable = EnumSet.copyOf(prepared);
        // STOPPED is added to make the set used for STOP and GET_DURATION.
        stoppable.add(PlayerState.STOPPED);
        // Neither Preparing, Error nor End (released) is valid for these.
        EnumSet<PlayerState> anyButError = EnumSet.copyOf(stoppable);
        anyButError.addAll(EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED));
        Map<PlayerCommand, EnumSet<PlayerState>> valid = new EnumMap<PlayerCommand, EnumSet<PlayerState>>(PlayerCommand.class);
        valid.put(PlayerCommand.SET_DATA_SOURCE, EnumSet.of(PlayerState.IDLE));
        valid.put(PlayerCommand.PREPARE_ASYNC, EnumSet.of(PlayerState.INITIALIZED, PlayerState.STOPPED));
        valid.put(PlayerCommand.START, prepared);
        valid.put(PlayerCommand.SEEK_TO, prepared);
        valid.put(PlayerCommand.PAUSE, EnumSet.of(PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED));
        valid.put(PlayerCommand.STOP, stoppable);
        valid.put(PlayerCommand.GET_DURATION, stoppable);
        valid.put(PlayerCommand.IS_PLAYING, anyButError);
        valid.put(PlayerCommand.GET_CURRENT_POSITION, anyButError);
        valid.put(PlayerCommand.SET_VOLUME, anyButError);
        valid.put(PlayerCommand.SET_LOOPING, anyButError);
        List<String> wrong = new ArrayList<String>();
        // Every PlayerState is tried for each mapped command, and mismatches in either direction
        // are collected, so one failure lists every wrong pair, such as "START in IDLE"; commands
        // missing from the map go unchecked.
        for (Map.Entry<PlayerCommand, EnumSet<PlayerState>> rule : valid.entrySet())
            for (PlayerState state : PlayerState.values())
                if (rule.getKey().isAllowedIn(state) != rule.getValue().contains(state)) wrong.add(rule.getKey() + " in " + state);
        assertEquals(Collections.emptyList(), wrong);
    }
}
