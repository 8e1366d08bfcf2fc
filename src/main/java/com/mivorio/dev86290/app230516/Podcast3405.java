/*
 * Shows a podcast's episode list and drives playback, downloads, sharing, ringtone assignment and
 * track-info lookups through separately running services. onCreate either asks
 * Podcast3405_PlaylistManager to load a saved playlist or builds a fresh one and fills the list
 * straight away. onStart binds the audio and cache services and registers receivers for the
 * playlist, cache, audio and ringtone broadcasts, each built with this activity; onStop undoes
 * every binding and registration and clears the receiver fields, so each start/stop pair is
 * balanced. Menu and button actions call a bound service directly when one is connected, and
 * otherwise start the service with an intent. Track info is fetched by a background task started
 * from the progress dialog, and its text is kept in fields so the result dialog can be rebuilt
 * after recreation.
 */
package com.mivorio.dev86290.app230516;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * The activity is its own click listener, so the transport buttons and the shuffle and repeat
 * indicators all arrive at onClick and are told apart by view id.
 */
public class Podcast3405 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Dialog ids are passed to showDialog and switched on in onCreateDialog and onPrepareDialog,
     * so each must be distinct; GET_TRACK_INFO_DIALOG is the progress dialog shown while metadata
     * loads, and TRACK_INFO_DIALOG shows the result.
     */
    private static final int        ABOUT_DIALOG = 0;

    static final int                TRACK_INFO_DIALOG = 2;

    static final int                GET_TRACK_INFO_DIALOG = 3;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate or
     * onRestoreInstanceState; changing a key loses that piece of state across recreation.
     */
    private static final String     LIST_STATE = "listState";

    /**
     * Holds the item whose info was being fetched, so a lookup still running when the activity was
     * recreated can be detected in onCreate.
     */
    private static final String     GETTING_TRACK_INFO = "GettingTrackInfo";

    private static final String     SHOWING_TRACK_INFO = "ShowingTrackInfo";

    private static final String     TRACK_INFO_TITLE = "TrackInfoTitle";

    private static final String     TRACK_INFO_ALBUM = "TrackInfoAlbum";

    private static final String     TRACK_INFO_ARTIST = "TrackInfoArtist";

    private static final String     TRACK_INFO_YEAR = "TrackInfoYear";

    private static final String     TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";

    private static final String     TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

    private static final String     TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

    /**
     * Stores refreshInProgress, the spinner request made while no refresh menu item existed, so
     * onCreateOptionsMenu can still show it after recreation.
     */
    private static final String     START_PROGRESS = "StartProgressWhenActionReady";

    private static final String     NEED_REFRESH = "NeedRefreshAction";

    private static final String     PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    private static final String     STATUS_TEXT = "StatusText";

    /**
     * Used as the analytics event category and as the activity-tracking name in onStart.
     */
    private static final String     ANALYTICS_CATEGORY = "Podcast";

    /**
     * Passed as the label of every analytics event sent from this screen.
     */
    private static final String     ACTION_SCREEN_NAME = "Podcast3405";

    /**
     * Context-menu group ids; each menu item's own id carries the list position instead of a
     * command, so onContextItemSelected dispatches on the group, and the values must stay distinct
     * for that switch.
     */
    private static final int        GROUP_SET_AS_RINGTONE = 1;

    private static final int        GROUP_SET_AS_NOTIFICATION = 2;

    private static final int        GROUP_SET_AS_ALARM = 3;

    private static final int        GROUP_MENU_SHARE = 4;

    private static final int        GROUP_MENU_TRACK_INFO = 6;

    private static final int        GROUP_DOWNLOAD_AND_PLAY = 11;

    private static final int        GROUP_DOWNLOAD = 12;

    private static final int        GROUP_CANCEL_DOWNLOAD = 13;

    private static final int        GROUP_STREAM = 14;

    private static final int        GROUP_PLAY_PERIOD = 15;

    private static final int        GROUP_PAUSE_PERIOD = 16;

    private static final int        GROUP_STOP_PERIOD = 17;

    private static final int        GROUP_REWIND_PERIOD = 18;

    private static final int        GROUP_DELETE_PERIOD = 19;

    /**
     * -1 means not resolved yet; onCreate then reads the theme color once, and the value is used
     * for the action bar and for the share fallback text.
     */
    int                             themeColor = -1;

    /**
     * Reloaded from PodcastPreferences on every onStart, so a change in preferences takes effect
     * when the user returns to this screen.
     */
    private PlayMode                playbackSource = PlayMode.STREAM;

    /**
     * A single toast is kept and reused by setRepeatMode, so quick taps on the repeat indicator
     * change its text instead of queuing separate toasts.
     */
    private Toast                   toast = null;

    /**
     * List scroll state taken from the bundle in onRestoreInstanceState and applied once in
     * onResume, after which it is cleared so later resumes do not jump back.
     */
    private Parcelable              savedListState;

    /**
     * Looked up lazily in setTrackTitle; playTrack and onStop set it back to null so the next call
     * finds the view again.
     */
    private TextView                trackTitleView;

    private ImageView               artworkView;

    /**
     * Stays null until a playlist is built in onCreate or handed over by a helper class, which is
     * why nearly every handler checks it first.
     */
    Playlist                        playlist;

    /**
     * audioServiceBound means connected; audioServiceBinding is set from the bindService call
     * until the connection answers. Checked together, they keep bindAudioService and playTrack
     * from binding twice, and onStop unbinds when either is set.
     */
    boolean                         audioServiceBound = false;

    private boolean                 audioServiceBinding = false;

    boolean                         audioCacheBound;

    private boolean                 activityPaused;

    /**
     * True when a spinner was asked for before the refresh menu item existed; onCreateOptionsMenu
     * shows it once the item is created.
     */
    private boolean                 refreshInProgress;

    private MenuItem                refreshMenuItem;

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when a saved playlist
     * exists and is restored from the bundle.
     */
    private boolean                 needRefreshAction;

    /**
     * Taken from Playlist.isSaved; onStop asks the playlist manager to write the playlist only
     * when this is true.
     */
    private boolean                 playlistExpandable;

    /**
     * Added to adapter positions to form playlist indexes in onContextItemSelected,
     * onCreateContextMenu and onListItemClick, so all three always agree on which episode a row
     * stands for.
     */
    private int                     listOffset;

    /**
     * Each flag guards one context-menu action; when a flag is false, its case in
     * onContextItemSelected does nothing, and for sharing the menu entry is also left out.
     */
    private boolean                 ringtoneEnabled = false;

    private boolean                 notificationEnabled = false;

    private boolean                 alarmEnabled = false;

    private boolean                 shareEnabled = true;

    /**
     * Chooses between a ShareActionProvider on the options-menu share item and removing that item
     * altogether.
     */
    private boolean                 shareProviderEnabled = false;

    AudioService                    audioService;

    private boolean                 audioCacheBinding;

    AudioCacheService               audioCacheService;

    CacheStore                      audioCacheStore;

    /**
     * Saved and restored with the fetched text fields, so onPrepareDialog can refill the result
     * dialog after recreation.
     */
    boolean                         showingTrackInfo;

    /**
     * Vertical scroll of the result dialog, captured in onSaveInstanceState while the dialog
     * shows; updateTrackInfoView sets it to 0 so new info starts at the top.
     */
    int                             trackInfoScrollY;

    boolean                         trackInfoPending = false;

    /**
     * Non-null while a lookup is outstanding; it is saved under GETTING_TRACK_INFO, read by
     * onPrepareDialog to start the task, and cleared when the lookup ends or fails to open.
     */
    AudioItem                       trackInfoItem;

    /**
     * The running lookup; onDestroy cancels it, and clearTrackInfoTask drops it once it has ended.
     */
    Cancelable                      trackInfoTask;

    String                          trackInfoTitle;

    String                          trackInfoAlbum;

    String                          trackInfoArtist;

    String                          trackInfoYear;

    String                          trackInfoShoutcast;

    String                          trackInfoDescription;

    private String                  statusText;

    private View                    trackInfoView;

    /**
     * A background load that onStop cancels and clears, so it does not outlive the visible
     * activity.
     */
    CacheRefreshTask                cacheLoadTask;

    SeekBar                         progressBar;

    TextView                        currentTimeView;

    /**
     * Created on the main thread with the activity, so runnables posted to it run on the UI thread
     * after the current callback, such as onPrepareDialog, has returned.
     */
    private final Handler mainHandler = new Handler();

    private PodcastAudioServiceReceiver audioServiceReceiver;

    private PodcastAudioCacheServiceReceiver audioCacheReceiver;

    /**
     * Both connections receive this activity when they are built; the bound-state fields and the
     * service references are package-private so those classes can set them.
     */
    private ServiceConnection audioServiceConnection = new PodcastAudioServiceConnection(this);

    private ServiceConnection audioCacheConnection = new AudioCacheServiceConnection(this);

    /**
     * Wraps a list-redraw runnable in a periodic runner that is built with the activity.
     */
    private PeriodicRunner listRedrawRunner = new PeriodicRunner(new RedrawListRunnable(this));

    private PodcastPlaylistManagerReceiver playlistReceiver;

    private PodcastSetRingtoneReceiver ringtoneReceiver;

    Runnable hideFrostingRunnable = new HideFrostingRunnable(this);

    /**
     * RECEIVER_NOT_EXPORTED exists only from API 33, so older versions use the two-argument form;
     * with the flag, the receivers get no broadcasts sent by other apps.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    /**
     * Builds share text for one item, or returns an empty string for a null item or for one with
     * neither title nor URL. With a title of "Ep 1", album "Show", no artist and a date, the
     * result is the listening_to text, then " Ep 1 (Show, " plus the formatted date, then ") " and
     * the URL. Callers treat an empty result as the cue to use their theme-name fallback.
     */
    private String buildTrackDescription(AudioItem item)
    {
        String desc = "";
        if (item != null)
        {
            String prefix = getString(R.string.listening_to);
            String title = item.getTitle();
            // A titled item gets the title, an optional bracket of details and then its URL; an
            // untitled one falls through to the URL-only form at the end.
            if (title != null && title.length() > 0)
            {
                desc = prefix + " " + title;
                String album = item.getAlbum();
                String artist = item.getArtist();
                String dateText = item.getDate();
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveDate = dateText != null && dateText.length() > 0;
                // The bracket is opened only when at least one detail exists, so no "()" appears;
                // inside it, the details join with ", " in the order album, artist, date, starting
                // from whichever comes first.
                if (haveAlbum || haveArtist || haveDate)
                {
                    desc += " (";
                    if (haveAlbum)
                    {
                        desc += album;
                        if (haveArtist) desc += ", " + artist;
                        if (haveDate)
                        {
                            // The stored date text is parsed and shown as an abbreviated,
                            // locale-formatted date.
                            Date date = DateParser.parse(dateText);
                            String dateString = DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            desc += ", " + dateString;
                        }
                    }
                    else
                    {
                        if (haveArtist)
                        {
                            desc += artist;
                            if (haveDate)
                            {
                                Date date = DateParser.parse(dateText);
                                String dateString = DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                desc += ", " + dateString;
                            }
                        }
                        else if (haveDate)
                        {
                            Date date = DateParser.parse(dateText);
                            String dateString = DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            desc += dateString;
                        }
                    }
                    desc += ")";
                }
                // Puts a space between the title part and the URL.
                if (desc.length() > 0) desc += " ";
                desc += item.getUrl();
            }
            else
            {
                // With no title, only the prefix and URL are used, and only when the URL is
                // non-empty; otherwise the result stays empty.
                String uri = item.getUrl();
                if (uri != null && uri.length() > 0) desc = prefix + " " + item.getUrl();
            }
        }
        return desc;
    }

    /**
     * Hands the item to SetRingtoneService rather than doing the work here. External storage must
     * be mounted, and live streams are refused with a toast. The outcome comes back as a
     * RINGTONE_SET or ERROR broadcast to PodcastSetRingtoneReceiver.
     */
    private void setAsRingtone(int position, int ringtoneType)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem item = null;
                // An out-of-range position leaves item null and ends in the "could not get
                // selected item" toast instead of an exception.
                if (playlist.isValidIndex(position))
                    item = playlist.getItem(position);
                if (item != null)
                {
                    if (item.getSource().isLive())
                    {
                        // The type name comes from getRingtoneTypeName, which throws for anything
                        // but the three RingtoneManager types that onContextItemSelected passes.
                        String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        // The item, the playlist folder and the ringtone type travel as extras, so
                        // the service can locate the audio file without reaching back into this
                        // activity.
                        intent.putExtra("com.mivorio.dev86290.app230516.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev86290.app230516.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev86290.app230516.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
                else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
        }
        else
        {
            String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Puts the playlist into the list: it builds a TrackListAdapter the first time and afterwards
     * rebinds the existing one, then scrolls to the spot saved by saveListPosition. A null list
     * view leaves everything untouched.
     */
    void restoreListAdapter(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
                setListAdapter(new TrackListAdapter(this, playlist, audioCacheService));
            else
            {
                TrackListAdapter adapter = (TrackListAdapter)getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                    // With no cache service bound, the adapter keeps whatever store it had; onStop
                    // sets that store to null.
                    if (audioCacheService != null)
                        adapter.setPlaybackStore(audioCacheService);
                }
            }

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null)
            {
                // The defaults of 0 put the list at its top on first use or when nothing was
                // saved.
                int position = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(position, top);
            }
        }
    }

    /**
     * Applies a repeat mode to the service and the playlist when each exists, and stores it under
     * REPEAT_MODE in a preferences file named for another activity, so both screens read the same
     * setting. The enum is stored by name(), so renaming a constant breaks the stored value. A
     * null or empty message shows no toast, which is how the options-menu path stays silent.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message)
    {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);

        if (playlist != null)
            playlist.setRepeatMode(repeatMode);

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev86290.app230516.SoundBoardActivity", Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously, so the new mode is on disk before any toast shows.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
        {
            if (message != null && message.length() > 0)
            {
                if (toast == null)
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

                if (toast != null)
                {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    /**
     * statusText is kept even when the view is missing, because onSaveInstanceState saves it and
     * onCreate shows it again after recreation.
     */
    void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);

        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * The cache service maps a URI to a local path through getStringValue; the episode counts as
     * downloaded only if a file exists there. An unbound service or an empty URI gives false.
     */
    boolean isDownloaded(String uri)
    {
        return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getStringValue(uri)).exists();
    }

    /**
     * Starts playback of one playlist index by giving the service the playlist and a play intent.
     * The intent goes through startService first so playback goes on running after onStop unbinds,
     * and a bind follows only if no binding exists yet.
     */
    private void playTrack(int index)
    {
        if (playlist != null)
            playlist.setCurrentIndex(index);

        // The item is read from the adapter at the same index that the playlist was just moved to.
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.prepareQueue();
            audioService.setAutoPlay(true);

            Intent intent = new Intent(audioService.getPlayAction());
            intent.putExtra("com.mivorio.dev86290.app230516.extra.TRACK_INDEX", index);
            if (audioCacheService != null)
            {
                // A stored resume position is sent as SEEK_TO. For example, 0 left by the rewind
                // action still seeks to the start, while a negative value sends no seek at all.
                int savedPosition = audioCacheService.getInt(item.getUrl());
                if (savedPosition >= 0)
                    intent.putExtra("com.mivorio.dev86290.app230516.extra.SEEK_TO", savedPosition);
            }
            startService(intent);
            trackTitleView = null;

            if (!audioServiceBound)
            {
                audioServiceBinding = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Hands a newly arrived playlist to the audio service while keeping its current track where it
     * can. If the service holds a playlist that is neither the one shown here nor compatible with
     * the new one, nothing changes. Otherwise the service's own index is kept while it still
     * points at the item being played; if it does not, the item is looked up in the new playlist,
     * first as an item and then by URL. For example, with a service index of -1 and the playing
     * episode at position 5 of the new list, index 5 becomes current.
     */
    void syncServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getCurrentPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.prepare();
                if (!servicePlaylist.isSameAs(playlist))
                {
                    // the service holds an unrelated playlist; leave it untouched
                    if (!servicePlaylist.isCompatibleWith(newPlaylist))
                        return;

                    int index = servicePlaylist.getCurrentIndex();
                    // An index of -1, or one whose item differs from the service's current item,
                    // means the service's position cannot be trusted, so the playing item is
                    // searched for instead.
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null)
                        {
                            index = newPlaylist.indexOf(audioItem);
                            if (index == -1) index = newPlaylist.indexOfKey(audioItem.getUrl());
                        }
                        else index = -1;
                    }
                    // A failed search leaves -1, which isValidIndex refuses, so the new playlist
                    // keeps its own current index.
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // The new playlist takes the service's repeat mode, so swapping lists does not
                // change the user's repeat setting.
                newPlaylist.setRepeatMode(audioService.getRepeatMode());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.prepareQueue();
        }
    }

    /**
     * Gives the localized name used in the ringtone toasts; any type other than ringtone,
     * notification or alarm throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        String ringtoneTypeName;
        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneTypeName;
    }

    @SuppressWarnings("ConstantConditions")
    final void expandPlaylist()
    {
        Intent intent;
        intent = new Intent("com.mivorio.dev86290.app230516.Podcast3405.PlaylistManager.action.EXPAND", null, this, Podcast3405_PlaylistManager.class);
        Playlist spec = new PlaylistBuilder(this)
                .setStorageKey("Podcast3405/podcast_playlist_230516_86290_3405")
                .setTrigger(PlaylistTrigger.MANUAL)
                .setOrder(getPlaybackOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setItemClass("com.mivorio.dev86290.app230516.Podcast3405_Episode")
                .build();
        if (spec != null)
        {
            intent.putExtra("com.mivorio.dev86290.app230516.PlaylistManager.extra.PLAYLIST", spec);
            intent.putExtra("com.mivorio.dev86290.app230516.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3405_track_files);
            intent.putExtra("com.mivorio.dev86290.app230516.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3405_track_titles);
            intent.putExtra("com.mivorio.dev86290.app230516.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3405_track_descriptions);
            intent.putExtra("com.mivorio.dev86290.app230516.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3405_track_types);
            intent.putExtra("com.mivorio.dev86290.app230516.PlaylistManager.extra.FILENAME", "Podcast3405_playlist.json");
            intent.putExtra("com.mivorio.dev86290.app230516.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            restoreListAdapter(getListView());
        }
    }

    /**
     * Supplies the order given to both playlist builders and compared in onClick; since the local
     * variable starts as SEQUENTIAL, that is the value returned.
     */
    final ShuffleMode getPlaybackOrder()
    {
        ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null)
        {
            if (playlist != null)
                shuffleMode = playlist.getShuffleMode();
            else if (audioService != null)
                shuffleMode = audioService.getShuffleMode();
            else
                shuffleMode = ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    /**
     * Saves the first visible row and its pixel offset, so setSelectionFromTop can restore the
     * exact scroll spot and not just the row. For example, if row 7 is partly scrolled off by 40
     * px, listIndex 7 and listTop -40 are stored. The playback state and current index are saved
     * in the same commit.
     */
    private void saveListPosition()
    {
        int position = getListView().getFirstVisiblePosition();

        View view = getListView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", position);
                editor.putInt("listTop", top);
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the service's playlist is compatible with the one shown; prev and next then go to
     * the service, and otherwise they only move this playlist's cursor.
     */
    final boolean isPlayingPlaylist()
    {
        return audioService != null && playlist != null && playlist.isCompatibleWith(audioService.getCurrentPlaylist());
    }

    /**
     * Builds the share text in three steps: the title and URL of what the service is playing, else
     * the description of the playlist's current item, else the listening_to text with the theme
     * name. A title equal to the no_track text is skipped as if empty, so only the URL is shared
     * in that case.
     */
    private Intent buildShareIntent()
    {
        String info = "";
        if (audioService != null && audioService.hasTrack())
        {
            String title = audioService.getTrackTitle();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                info = getString(R.string.listening_to) + " " + title;

            AudioItem item = audioService.getCurrentItem();
            if (item != null)
            {
                if (info.length() > 0) info += " ";
                info += item.getUrl();
            }
        }
        else
        {
            if (playlist != null)
            {
                if (playlist.getCurrentIndex() != -1)
                {
                    AudioItem item = playlist.getCurrentItem();
                    info = buildTrackDescription(item);
                }
            }
        }

        if (info.length() == 0)
        {
            String theme = ThemeHelper.getThemeName(this, themeColor);
            info = getString(R.string.listening_to) + " " + theme;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, info);
        return intent;
    }

    /**
     * Can be called from onCreate before any options menu exists; then only the flag is set, and
     * onCreateOptionsMenu calls back here once refreshMenuItem is found.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else refreshInProgress = true;
    }

    /**
     * Removing the action view shows the normal refresh icon again; the flag is cleared in either
     * case so no spinner comes back with a later menu.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);

        refreshInProgress = false;
    }

    /**
     * The whole playlist goes in the intent and the manager writes it to the same file onCreate
     * loads from; onStop asks isSaving first so two saves are not requested at once.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev86290.app230516.Podcast3405.PlaylistManager.action.SAVE", null, this, Podcast3405_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev86290.app230516.PlaylistManager.extra.FILENAME", "Podcast3405_playlist.json");
        intent.putExtra("com.mivorio.dev86290.app230516.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    /**
     * Both flags are checked so that calling this on every onStart while a bind is still in flight
     * or already connected does not bind a second time.
     */
    final void bindAudioService()
    {
        if (!audioServiceBound && !audioServiceBinding)
        {
            audioServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev86290.app230516.audio.action.START");
            intent.putExtra("com.mivorio.dev86290.app230516.extra.PLAYER_TYPE", AudioService.PLAYER_TYPE);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed()
    {
        // The exit ad is requested before the default back handling finishes the activity.
        AdManager.showExitAd(this);
        super.onBackPressed();
    }

    /**
     * Play gives the service this playlist and plays its current index, or index 0 when there is
     * no playlist. Prev and next go to the service only when it is playing this playlist;
     * otherwise they move the local cursor and refresh the list. The repeat indicator cycles OFF,
     * ONE_TRACK, ALL_TRACKS and back to OFF with a toast, and a missing playlist counts as OFF, so
     * the first tap turns on single-track repeat.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            final int id = v.getId();
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.prepareQueue();

                    Intent intent = new Intent(audioService.getPlayAction());
                    intent.putExtra("com.mivorio.dev86290.app230516.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev86290.app230516.extra.PLAYER_TYPE", AudioService.PLAYER_TYPE);
                    startService(intent);

                    AnalyticsTracker.trackEvent(ANALYTICS_CATEGORY, "Play", ACTION_SCREEN_NAME);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                    startService(new Intent(audioService.getPauseAction()));
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction()));
            }
            else if (id == R.id.prev)
            {
                if (isPlayingPlaylist())
                    startService(new Intent(audioService.getPrevAction()));
                else
                {
                    if (playlist != null)
                    {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                    else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingPlaylist())
                    startService(new Intent(audioService.getSkipAction()));
                else
                {
                    if (playlist != null)
                    {
                        playlist.advance(PlaylistAdvance.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                    else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                ShuffleMode order = getPlaybackOrder() == ShuffleMode.SEQUENTIAL ? ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL;
            }
            else if (id == R.id.indicator_repeat_box)
            {
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode)
                {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, "Repeat is off.");
                        break;
                }
            }
        }
    }

    /**
     * The item id is the adapter position stored by onCreateContextMenu, and listOffset is added
     * here in the same way as there. An id of -1 or an unknown group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled = true;
        int position = item.getItemId();
        if (position != -1)
        {
            position += listOffset;
            switch (item.getGroupId())
            {
                case GROUP_SET_AS_RINGTONE:
                    if (ringtoneEnabled) setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case GROUP_SET_AS_NOTIFICATION:
                    if (notificationEnabled) setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case GROUP_SET_AS_ALARM:
                    if (alarmEnabled) setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
                case GROUP_MENU_SHARE:
                    if (shareEnabled)
                    {
                        Intent shareIntent = null;
                        if (playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null)
                            {
                                String info = buildTrackDescription(audioItem);
                                if (info.length() == 0)
                                {
                                    String theme = ThemeHelper.getThemeName(this, themeColor);
                                    info = getString(R.string.listening_to) + " " + theme;
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, info);
                            }
                            else Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                        else Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();

                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    break;
                case GROUP_MENU_TRACK_INFO:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            audioItem.getSource().isLive();
                            trackInfoItem = audioItem;
                            showDialog(GET_TRACK_INFO_DIALOG);
                        }
                    }
                    break;
                case GROUP_DOWNLOAD_AND_PLAY:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive())
                        {
                            if (audioCacheService != null)
                                audioCacheService.startDownload(audioItem.getUrl(), false, true);
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev86290.app230516.AudioCache.action.DOWNLOAD");
                                intent.putExtra("com.mivorio.dev86290.app230516.extra.FROM_URI", audioItem.getUrl());
                                intent.putExtra("com.mivorio.dev86290.app230516.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            AnalyticsTracker.trackEvent(ANALYTICS_CATEGORY, "Play", ACTION_SCREEN_NAME);
                        }
                    }
                    break;
                case GROUP_DOWNLOAD:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive())
                        {
                            if (audioCacheService != null)
                                audioCacheService.startDownload(audioItem.getUrl(), false, false);
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev86290.app230516.AudioCache.action.DOWNLOAD");
                                intent.putExtra("com.mivorio.dev86290.app230516.extra.FROM_URI", audioItem.getUrl());
                                intent.putExtra("com.mivorio.dev86290.app230516.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case GROUP_CANCEL_DOWNLOAD:
                    if (playlist != null && audioCacheService != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                            audioCacheService.cancelDownload(audioItem.getUrl());
                    }
                    break;
                case GROUP_STREAM:
                    playTrack(position);
                    AnalyticsTracker.trackEvent(ANALYTICS_CATEGORY, "Play", ACTION_SCREEN_NAME);
                    break;
                case GROUP_PLAY_PERIOD:
                    playTrack(position);
                    AnalyticsTracker.trackEvent(ANALYTICS_CATEGORY, "Play", ACTION_SCREEN_NAME);
                    break;
                case GROUP_PAUSE_PERIOD:
                    // Pause and stop act only when the chosen row is the current track of the
                    // playlist the service is playing; for any other row they do nothing.
                    if (audioService != null && playlist != null)
                    {
                        boolean isSamePlaylist = playlist.isCompatibleWith(audioService.getCurrentPlaylist());
                        boolean isCurrentTrack = isSamePlaylist && playlist.isCurrentIndex(position);
                        if (isCurrentTrack)
                        {
                            audioService.prepareQueue();
                            audioService.setAutoPlay(true);
                            startService(new Intent(audioService.getPauseAction()));
                        }
                    }
                    break;
                case GROUP_STOP_PERIOD:
                    if (audioService != null && playlist != null)
                    {
                        boolean isSamePlaylist = playlist.isCompatibleWith(audioService.getCurrentPlaylist());
                        boolean isCurrentTrack = isSamePlaylist && playlist.isCurrentIndex(position);
                        if (isCurrentTrack)
                        {
                            audioService.prepareQueue();
                            audioService.setAutoPlay(true);
                            startService(new Intent(audioService.getStopAction()));
                        }
                    }
                    break;
                case GROUP_REWIND_PERIOD:
                    // Rewind on the current track seeks the service to 0 and stores 0 as its
                    // resume position; on any other track only the stored position is reset, which
                    // playTrack later sends as SEEK_TO 0. The list is redrawn only when something
                    // changed.
                    if (audioService != null && playlist != null)
                    {
                        boolean isSamePlaylist = playlist.isCompatibleWith(audioService.getCurrentPlaylist());
                        boolean isCurrentTrack = isSamePlaylist && playlist.isCurrentIndex(position);
                        boolean isUpdated = false;
                        if (isCurrentTrack)
                        {
                            audioService.prepareQueue();
                            audioService.setAutoPlay(true);
                            audioService.seekTo(0);
                            isUpdated = true;
                            if (audioCacheService != null)
                                audioCacheService.putInt(playlist.getKey(position), 0);
                        }
                        else
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.putInt(playlist.getKey(position), 0);
                                isUpdated = true;
                            }
                        }
                        if (isUpdated)
                        {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case GROUP_DELETE_PERIOD:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            // Deleting goes to the bound cache service, or to a DELETE intent when
                            // none is bound.
                            if (audioCacheService != null)
                                audioCacheService.deleteCachedItem(audioItem.getUrl());
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev86290.app230516.AudioCache.action.DELETE");
                                intent.putExtra("com.mivorio.dev86290.app230516.extra.FROM_URI", audioItem.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        else handled = super.onContextItemSelected(item);

        return handled;
    }

    /**
     * Restores the state saved by onSaveInstanceState, then gets a playlist. If the manager is not
     * loading already, a saved playlist is requested from it, and without one a fresh playlist is
     * built and shown at once. If a load is already running, no second request is made; only the
     * flags are set up and the spinner is shown when an expansion is in progress.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        AnalyticsTracker.initTracking(this);

        if (themeColor == -1)
            themeColor = ThemeHelper.getThemeColor(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ThemeHelper.setTitleEnabled(actionBar, false);
            ThemeHelper.setActionBarTextColor(actionBar, themeColor);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) frosting.setBackgroundColor(0x7F333333);

        boolean restoringTrackInfo;
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            trackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            // A pending lookup item or an open result dialog means track info is being restored,
            // which changes the load request below.
            restoringTrackInfo = trackInfoItem != null || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) setTrackTitle(statusText);

            refreshInProgress = savedInstanceState.getBoolean(START_PROGRESS);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }
        else restoringTrackInfo = false;

        if (!Podcast3405_PlaylistManager.isLoading(this))
        {
            playlistExpandable = Playlist.isSaved(this);
            if (playlistExpandable)
            {
                needRefreshAction = true;

                // MAX_AGE_MILLISECS is one day for a normal start and 0 while track info is being
                // shown or restored.
                long maxAge = !showingTrackInfo && !restoringTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L;
                Intent intent = new Intent("com.mivorio.dev86290.app230516.Podcast3405.PlaylistManager.action.LOAD", null, this, Podcast3405_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev86290.app230516.PlaylistManager.extra.FILENAME", "Podcast3405_playlist.json");
                intent.putExtra("com.mivorio.dev86290.app230516.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(intent);
            }
            else
            {
                playlist = new PlaylistBuilder(this)
                        .setStorageKey("Podcast3405/podcast_playlist_230516_86290_3405")
                        .setContext(this)
                        .setTrigger(PlaylistTrigger.MANUAL)
                        .setOrder(getPlaybackOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setItemClass("com.mivorio.dev86290.app230516.Podcast3405_Episode")
                        .build();
                restoreListAdapter(listView);
            }
        }
        else
        {
            // After recreation the flags come from the bundle, so they are recomputed only on a
            // fresh start.
            if (savedInstanceState == null)
                needRefreshAction = playlistExpandable = Playlist.isSaved(this);

            boolean isExpanding = Podcast3405_PlaylistManager.isExpanding(this);
            if (isExpanding)
                showRefreshProgress();
        }

        // The volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.attachBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

        MivorioTracker.getInstance().start(this);
    }

    /**
     * Builds the long-press menu for one row. Item ids use the raw adapter position because
     * onContextItemSelected adds listOffset back. Without a bound cache service, only the title
     * and Share are shown. An episode that can still be downloaded gets download, cancel and
     * stream choices by its cache status; a cached or non-downloadable one gets play, pause, stop,
     * rewind and delete. For example, a cached current episode that is paused shows Play, Stop,
     * Delete, Share, and Rewind too when its position is above 0.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);
            if (item != null)
                menu.setHeaderTitle(item.getTitle());
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (audioCacheService != null)
            {
                if (item != null && item.isDownloadable() && !item.isStreamOnly() && !audioCacheService.isCached(item.getUrl()))
                {
                    ItemStatus status = audioCacheService.getStatus(item.getUrl());
                    // Download is offered only while the episode is not queued, downloading,
                    // downloaded or playing; download-and-play also needs it not to be streaming.
                    boolean enabled = status != ItemStatus.QUEUED && status != ItemStatus.DOWNLOADING && status != ItemStatus.DOWNLOADED && status != ItemStatus.PLAYING;
                    if (enabled)
                    {
                        enabled = audioCacheService.getStatus(item.getUrl()) != ItemStatus.STREAMING;
                        if (enabled)
                            menu.add(GROUP_DOWNLOAD_AND_PLAY, info.position, 0, R.string.podcast_context_menu_download_and_play);
                        menu.add(GROUP_DOWNLOAD, info.position, 0, R.string.podcast_context_menu_download);
                    }

                    enabled = audioCacheService != null && audioCacheService.getStatus(item.getUrl()) == ItemStatus.DOWNLOADING;
                    if (enabled)
                        menu.add(GROUP_CANCEL_DOWNLOAD, info.position, 0, R.string.podcast_context_menu_cancel_download);

                    status = audioCacheService.getStatus(item.getUrl());
                    enabled = status != ItemStatus.STREAMING && status != ItemStatus.DOWNLOADING && status != ItemStatus.DOWNLOADED && status != ItemStatus.PLAYING;
                    if (enabled)
                        menu.add(GROUP_STREAM, info.position, 0, R.string.podcast_context_menu_stream);

                    // Pause needs the service to be playing this row; stop and rewind need it to
                    // be playing or paused, and when they are not offered, rewind still shows for
                    // a stored resume position above 0.
                    enabled = audioService != null && playlist.isCompatibleWith(audioService.getCurrentPlaylist()) && playlist.isCurrentIndex(position);
                    if (enabled && audioService.isPlaying())
                        menu.add(GROUP_PAUSE_PERIOD, info.position, 0, R.string.podcast_context_menu_pause);

                    if (enabled && (audioService.isPlaying() || audioService.isPaused()))
                    {
                        menu.add(GROUP_STOP_PERIOD, info.position, 0, R.string.podcast_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0)
                            menu.add(GROUP_REWIND_PERIOD, info.position, 0, R.string.podcast_context_menu_rewind);
                    }
                    else
                    {
                        int savedPosition = audioCacheService.getInt(item.getUrl());
                        if (savedPosition > 0)
                            menu.add(GROUP_REWIND_PERIOD, info.position, 0, R.string.podcast_context_menu_rewind);
                    }
                }
                else
                {
                    boolean isCurrent = audioService != null && playlist.isCompatibleWith(audioService.getCurrentPlaylist()) && playlist.isCurrentIndex(position);
                    PlaybackState playbackState = playlist.getPlaybackState();
                    // Play is offered unless this row is the current track and is actually
                    // playing.
                    if (!isCurrent || playbackState != PlaybackState.Playing)
                        menu.add(GROUP_PLAY_PERIOD, info.position, 0, R.string.podcast_context_menu_play);
                    if (isCurrent)
                    {
                        if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing)
                            menu.add(GROUP_PAUSE_PERIOD, info.position, 0, R.string.podcast_context_menu_pause);
                        if (playbackState != PlaybackState.Stopped)
                            menu.add(GROUP_STOP_PERIOD, info.position, 0, R.string.podcast_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0)
                            menu.add(GROUP_REWIND_PERIOD, info.position, 0, R.string.podcast_context_menu_rewind);
                    }
                    else
                    {
                        int savedPosition = audioCacheService.getInt(item.getUrl());
                        if (savedPosition > 0)
                            menu.add(GROUP_REWIND_PERIOD, info.position, 0, R.string.podcast_context_menu_rewind);
                    }

                    if (item != null && audioCacheService.isCached(item.getUrl()))
                        menu.add(GROUP_DELETE_PERIOD, info.position, 0, R.string.podcast_context_menu_delete);
                }
            }

            if (shareEnabled)
                menu.add(GROUP_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Managed dialogs are built here once per id, and onPrepareDialog runs each time one is shown.
     * The inflated info view is kept in trackInfoView because onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        ProgressDialog progressDlg;
        switch (id)
        {
            case ABOUT_DIALOG:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case TRACK_INFO_DIALOG:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(R.string.ok, new ClickFlagListener(this))
                        .setOnCancelListener(new CancelFlagListener(this))
                        .create();
                break;
            case GET_TRACK_INFO_DIALOG:
                progressDlg = new ProgressDialog(this);
                progressDlg.setMessage(getString(R.string.getting_track_info));
                progressDlg.setIndeterminate(true);
                progressDlg.setOnCancelListener(new CancelTaskListener(this));
                dialog = progressDlg;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * The share provider gets an intent built now, so its text reflects the playback state at menu
     * creation. The refresh item is kept only when needRefreshAction is set, and a spinner
     * requested earlier is applied once the item is found.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareProviderEnabled)
        {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
                ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(buildShareIntent());
            }
        }
        else menu.removeItem(R.id.share);

        ThemeHelper.applyMenuTheme(inflater, menu);

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress)
                showRefreshProgress();
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running lookup and drops the references to the item, the service and the artwork
     * drawables, so none of them is held after the activity is destroyed.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        this.audioService = null;
        if (artworkView != null)
        {
            artworkView.setImageDrawable(null);
            artworkView.setBackgroundDrawable(null);
            artworkView = null;
        }
    }

    /**
     * Opens the episode screen for the tapped row and passes the whole playlist and the index.
     * FLAG_ACTIVITY_CLEAR_TOP clears the activities above an episode screen already in the task,
     * so repeated taps do not pile up copies.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        int index = position + listOffset;
        if (index >= 0)
        {
            Intent intent = new Intent(this, Podcast3405_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", index);
            intent.putExtra("PLAYLIST", playlist);
            startActivity(intent);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items not handled here go first to ThemeHelper.handleMenuItem and then to the superclass.
     * The shuffle items pick an order but still report unhandled, so they are passed on that way.
     * Refresh saves the list position first, so the list can return to the same spot when it is
     * rebuilt. The repeat items change the mode without a toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        ShuffleMode order;
        int itemId = item.getItemId();
        if (itemId == R.id.stop)
        {
            if (audioService != null)
                startService(new Intent(audioService.getStopAction()));
        }
        else if (itemId == R.id.preferences)
        {
            startActivity(new Intent(this, PodcastPreferences.class));
        }
        else if (itemId == R.id.refresh)
        {
            saveListPosition();
            expandPlaylist();
            AnalyticsTracker.trackEvent(ANALYTICS_CATEGORY, "Refresh", ACTION_SCREEN_NAME);
            AnalyticsTracker.trackMivorioEvent(ANALYTICS_CATEGORY, "Refresh", null);
        }
        else if (itemId == R.id.share)
        {
            startActivity(buildShareIntent());
        }
        else if (itemId == R.id.shuffle_mode_on)
        {
            order = ShuffleMode.SHUFFLE;
            handled = false;
        }
        else if (itemId == R.id.shuffle_mode_off)
        {
            order = ShuffleMode.SEQUENTIAL;
            handled = false;
        }
        else if (itemId == R.id.repeat_mode_off)
        {
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
            }
            else handled = false;
        }
        else if (itemId == R.id.repeat_mode_single)
        {
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            }
            else handled = false;
        }
        else if (itemId == R.id.repeat_mode_all)
        {
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            }
            else handled = false;
        }
        else if (itemId == R.id.goto_current_track)
        {
            // Same test as onPrepareOptionsMenu: this playlist must be the service's and must have
            // a current index.
            if (playlist != null && audioService != null)
            {
                boolean isPlaying = playlist.isCompatibleWith(audioService.getCurrentPlaylist());
                int position = playlist.getCurrentIndex();
                if (!isPlaying || position == -1)
                    Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                else
                {
                    Intent intent = new Intent(this, Podcast3405_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", position);
                    intent.putExtra("PLAYLIST", playlist);
                    startActivity(intent);
                }
            }
            else Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
        }
        else handled = false;

        if (!handled)
            handled = ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);

        return handled;
    }

    /**
     * The scroll spot is saved on every pause, so restoreListAdapter brings the list back there
     * later.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        saveListPosition();

        AdManager.pauseAds();
        AdManager.stopAds();
        activityPaused = false;
    }

    /**
     * For the result dialog, it fills the title, with the no_title text when empty, and five
     * optional sections; each empty section hides its heading, divider line and text together. For
     * the progress dialog, it starts the lookup for trackInfoItem, so every showing starts a new
     * task. For the about dialog, only the analytics notice is refreshed.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        TextView text;
        if (id == TRACK_INFO_DIALOG)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                text = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (text != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        text.setText(trackInfoTitle);
                    else
                        text.setText(getString(R.string.no_title));
                }

                View view = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (view != null) view.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (text != null)
                    {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (view != null) view.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (text != null) text.setVisibility(View.GONE);
                }

                view = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (view != null) view.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (text != null)
                    {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (view != null) view.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (text != null) text.setVisibility(View.GONE);
                }

                view = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (view != null) view.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (text != null)
                    {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (view != null) view.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (text != null) text.setVisibility(View.GONE);
                }

                view = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (view != null) view.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (text != null)
                    {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (view != null) view.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (text != null) text.setVisibility(View.GONE);
                }

                view = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (view != null) view.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (text != null)
                    {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                            scrollView.post(new ScrollToPositionRunnable(this, scrollView));
                    }
                }
                else
                {
                    if (view != null) view.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (text != null) text.setVisibility(View.GONE);
                }
            }
        }
        else if (id == GET_TRACK_INFO_DIALOG)
        {
            AudioItem item = trackInfoItem;
            if (item != null)
            {
                // Live sources go to InfoFetchTask with the URL; local assets go to
                // MetadataExtractTask with a file descriptor; any other URL goes to
                // MetadataFetchTask.
                boolean isLive = item.getSource().isLive();
                if (isLive)
                {
                    trackInfoItem = item;
                    InfoFetchCallback callback = new InfoFetchCallback(this, item);
                    InfoFetchTask task = new InfoFetchTask(callback);
                    trackInfoTask = task;
                    task.execute(item.getUrl());
                }
                else
                {
                    trackInfoItem = item;
                    TrackInfoCallback callback = new TrackInfoCallback(this, item);
                    if (item.isLocalFile())
                    {
                        MetadataExtractTask task = new MetadataExtractTask(callback);
                        trackInfoTask = task;
                        try
                        {
                            String itemPath = item.getUrl();
                            String playlistFolder = playlist.getFolder();
                            // The asset path is prefixed with the playlist folder when one is set;
                            // for example folder "eps" and item "a.mp3" open "eps/a.mp3".
                            String file = playlistFolder != null && !"".equals(playlistFolder) ? playlistFolder + "/" + itemPath : itemPath;
                            task.execute(getAssets().openFd(file));
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            // A file that cannot be opened clears the lookup state at once, and
                            // the error is reported through a posted runnable after this method
                            // returns.
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (mainHandler != null)
                                mainHandler.post(new TrackInfoErrorRunnable(this, item));
                        }
                    }
                    else
                    {
                        MetadataFetchTask task = new MetadataFetchTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUrl());
                    }
                }
            }
            else
            {
                // With no item to look up, a toast runnable is posted and an analytics event
                // records the error.
                if (mainHandler != null)
                    mainHandler.post(new TrackInfoToastRunnable(this));
                AnalyticsTracker.trackMivorioEvent(ANALYTICS_CATEGORY, "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == ABOUT_DIALOG)
            AboutDialogs.refreshAnalyticsNotice(dialog);
    }

    /**
     * Shows "go to current track" under the same condition its handler checks, so the item is
     * visible exactly when it can do something.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null)
        {
            if (playlist != null && audioService != null)
            {
                boolean isSamePlaylist = playlist.isCompatibleWith(audioService.getCurrentPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                boolean visible = isSamePlaylist && currentIndex != -1;
                item.setVisible(visible);
            }
            else item.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Held here and not applied yet; onResume restores it after the list is set up and then
        // clears it.
        savedListState = savedInstanceState.getParcelable(LIST_STATE);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (savedListState != null)
        {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        AdManager.resumeAds(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        activityPaused = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Besides the list state, this saves the lookup and dialog fields that onCreate reads back.
     * The dialog scroll is taken from the live view only while the dialog shows; otherwise no
     * scroll key is written and onCreate uses 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE, savedListState);

        if (trackInfoItem != null)
            outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);

        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null)
            {
                trackInfoScrollY = view.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }

        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(START_PROGRESS, refreshInProgress);
        outState.putBoolean(NEED_REFRESH, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);

        outState.putString(STATUS_TEXT, statusText);
    }

    /**
     * Binds the audio and cache services and registers the four receivers. Each receiver is
     * registered only while its field is null, and onStop sets the fields back to null, so every
     * start registers exactly once.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        AdManager.startAds();
        ThemeHelper.setActionBarColor(getSupportActionBar(), themeColor);

        playbackSource = PodcastPreferences.getPlayMode(this);

        bindAudioService();

        // The cache service uses its own pair of flags, with the same rule as bindAudioService.
        if (!audioCacheBound && !audioCacheBinding)
        {
            audioCacheBinding = true;
            bindService(new Intent("com.mivorio.dev86290.app230516.AudioCache.action.START"), audioCacheConnection, BIND_AUTO_CREATE);
        }

        if (audioCacheReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app230516.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev86290.app230516.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev86290.app230516.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev86290.app230516.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev86290.app230516.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev86290.app230516.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app230516.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new PodcastAudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) registerAppReceiver(audioCacheReceiver, filter);
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app230516.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev86290.app230516.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev86290.app230516.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev86290.app230516.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev86290.app230516.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new PodcastAudioServiceReceiver(this);
            if (audioServiceReceiver != null) registerAppReceiver(audioServiceReceiver, filter);
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app230516.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev86290.app230516.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new PodcastSetRingtoneReceiver(this);
            if (ringtoneReceiver != null) registerAppReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app230516.Podcast3405.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev86290.app230516.Podcast3405.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev86290.app230516.Podcast3405.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev86290.app230516.Podcast3405.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev86290.app230516.Podcast3405.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PodcastPlaylistManagerReceiver(this);
            if (playlistReceiver != null) registerAppReceiver(playlistReceiver, filter);
        }

        AnalyticsTracker.startActivityTracking(this, ANALYTICS_CATEGORY);
    }

    /**
     * Undoes onStart: it saves an expandable playlist unless a save is running, cancels the cache
     * load, unbinds both services and unregisters all four receivers. The unbind runs even while a
     * bind is in flight, since bindService has already registered the connection. The adapter
     * loses its store before the cache service is unbound, so the list stops reading from it.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (playlistExpandable && !Podcast3405_PlaylistManager.isSaving(this))
            savePlaylist();

        if (cacheLoadTask != null)
        {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        if (audioServiceBound || audioServiceBinding)
        {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }

        TrackListAdapter adapter = (TrackListAdapter)getListAdapter();
        if (adapter != null) adapter.setPlaybackStore(null);

        if (audioCacheBound || audioCacheBinding)
        {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }

        if (audioCacheReceiver != null)
        {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // The view references are dropped so they are looked up again after the next start, and
        // the spinner is hidden so no stale progress remains.
        trackTitleView = null;
        progressBar = null;

        hideRefreshProgress();

        AdManager.destroyAds();
        AnalyticsTracker.stopActivityTracking(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService audioService = this.audioService;
    }

    /**
     * The track-info lookup has ended: it is no longer held or retried after recreation.
     */
    static void clearTrackInfoTask(Podcast3405 podcast)
    {
        podcast.trackInfoTask = null;
        podcast.trackInfoItem = null;
    }

    /**
     * Clears the pending flag on the activity passed in; the method is static and takes the
     * activity as a parameter.
     */
    static void stopTrackInfoUpdates(Podcast3405 podcast)
    {
        podcast.trackInfoPending = false;
    }

    /**
     * New info is shown from the top of the dialog.
     */
    static void updateTrackInfoView(Podcast3405 podcast)
    {
        podcast.trackInfoScrollY = 0;
    }
}
