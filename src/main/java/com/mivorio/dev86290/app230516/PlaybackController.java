/*
 * Wraps an Android MediaPlayer and mirrors its lifecycle in a PlayerState field. Commands such as
 * start, pause and seekTo first pass through updateCommand, then ask PlayerCommand.isAllowedIn
 * whether the current state permits them, and throw IllegalStateException before touching the
 * player if it does not. Three forwarder objects registered on the player set the state to
 * PREPARED, PLAYBACK_COMPLETED or ERROR when the player reports those events, then pass each event
 * on to the client's listener fields. For http, https and rtsp sources it runs its own clock from
 * accumulatedMillis and startTimeMillis, which start, pause, seekTo, stop and reset keep up to
 * date, so getCurrentPosition can give a position while the player still reports 0.
 */
package com.mivorio.dev86290.app230516;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class PlaybackController {

  private PlayerStub playerStub;

  private CommandCallback commandCallback;
  private StateCallback stateCallback;

  MediaPlayer.OnPreparedListener preparedListener;
  MediaPlayer.OnCompletionListener completionListener;
  MediaPlayer.OnErrorListener errorListener;
  private MediaPlayer.OnBufferingUpdateListener bufferingListener;
  private MediaPlayer.OnInfoListener infoListener;
  private MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
  MediaPlayer.OnSeekCompleteListener seekCompleteListener;

  // position tracking for streams, whose player may report a position of 0
  private long accumulatedMillis;
  /**
   * 0 means the stream clock is stopped; otherwise it holds the wall-clock time in milliseconds
   * when the clock last started.
   */
  long startTimeMillis;
  /**
   * True only for an http, https or rtsp path source; setDataSource sets it, and
   * getCurrentPosition clears it once the player reports a nonzero position.
   */
  boolean streaming;

  /**
   * Together with dataSource, records what was last set as the source; recreate puts back NONE and
   * "".
   */
  SourceType sourceType = SourceType.NONE;
  String dataSource = "";

  /**
   * The forwarders hold the controller, not a player, so recreate can attach these same instances
   * to the new player.
   */
  private MediaPlayer.OnPreparedListener preparedHandler = new PreparedForwarder(this);
  private MediaPlayer.OnCompletionListener completionHandler= new CompletionForwarder(this);
  private MediaPlayer.OnErrorListener errorHandler = new ErrorForwarder(this);

  MediaPlayer player = new MediaPlayer();

  PlayerState state = PlayerState.IDLE;
  PlayerCommand command = PlayerCommand.NONE;

  // constructor
  PlaybackController() {
    // Only these three are attached here; the other listener fields are attached in recreate, and
    // only when they are non-null.
    player.setOnPreparedListener(preparedHandler);
    player.setOnCompletionListener(completionHandler);
    player.setOnErrorListener(errorHandler);
  }

  // recreates the underlying media player
  public final void recreate() {
    // The old player is released before it is replaced; recreate then resets state, command,
    // source and stream clock to match the fresh IDLE player.
    player.release();
    player = new MediaPlayer();

    setState(PlayerState.IDLE);
    command = PlayerCommand.NONE;
    if (commandCallback != null) {
      // the callback interface declares no methods to notify
    }
    sourceType = SourceType.NONE;
    dataSource = "";
    accumulatedMillis = 0;
    startTimeMillis = 0;

    // A new MediaPlayer has no listeners, so each one is set again here or its events would not
    // reach the controller.
    player.setOnPreparedListener(preparedHandler);
    player.setOnCompletionListener(completionHandler);
    player.setOnErrorListener(errorHandler);
    if (bufferingListener != null) {
      player.setOnBufferingUpdateListener(bufferingListener);
    }
    if (infoListener != null) {
      player.setOnInfoListener(infoListener);
    }
    if (seekCompleteListener != null) {
      player.setOnSeekCompleteListener(seekCompleteListener);
    }
    if (videoSizeListener != null) {
      player.setOnVideoSizeChangedListener(videoSizeListener);
    }
  }

  public final void setVolume(float leftVolume, float rightVolume) {
    updateCommand(PlayerCommand.SET_VOLUME);
    if (!isAllowed(PlayerCommand.SET_VOLUME)) {
      throw new IllegalStateException();
    }
    player.setVolume(leftVolume, rightVolume);
  }

  public final void seekTo(int msec) {
    updateCommand(PlayerCommand.SEEK_TO);
    if (!isAllowed(PlayerCommand.SEEK_TO)) {
      throw new IllegalStateException();
    }
    player.seekTo(msec);
    if (streaming) {
      // Seeking restarts the stream clock from the target: seeking to 10000 while STARTED makes
      // later positions 10000 plus the time since this call, while in any other state the clock
      // stays stopped at 10000.
      accumulatedMillis = msec;
      startTimeMillis = (state == PlayerState.STARTED) ? System.currentTimeMillis() : 0;
    }
  }

  // records the command if it is one to keep
  final void updateCommand(PlayerCommand newCommand) {
    // Only commands whose shouldRecord returns true replace the stored one; the caller still
    // checks every command against the state.
    if (newCommand.shouldRecord()) {
      command = newCommand;
    }
    if (commandCallback != null) {
      // the callback interface declares no methods to notify
    }
  }

  // set state if changed
  final void setState(PlayerState newState) {
    // Setting the same state again does nothing, so a repeated value is not treated as a
    // transition.
    if (newState != state) {
      if (stateCallback != null) {
        // the callback interface declares no methods to notify
      }
      state = newState;
    }
  }

  public final void setDataSource(String path)
          throws IOException {
    updateCommand(PlayerCommand.SET_DATA_SOURCE);
    // Checks IDLE directly instead of using isAllowed, and throws without changing the state, so a
    // second source needs reset or recreate first.
    if (state != PlayerState.IDLE) {
      throw new IllegalStateException();
    }
    try {
      player.setDataSource(path);
      sourceType = SourceType.PATH_OR_URL;
      dataSource = path;
      // INITIALIZED must be set before isStreamingUrl runs, because that check requires isActive,
      // which is false in IDLE.
      setState(PlayerState.INITIALIZED);
      streaming = isStreamingUrl();
    } catch (IllegalArgumentException ex) {
      // Any failure from the player moves the controller to ERROR and rethrows the same exception,
      // so the caller still sees the original cause.
      setState(PlayerState.ERROR);
      throw ex;
    } catch (IllegalStateException ex) {
      setState(PlayerState.ERROR);
      throw ex;
    } catch (IOException ex) {
      setState(PlayerState.ERROR);
      throw ex;
    }
  }

  // sets a bundled (asset) file as the source; such a source is never streamed
  public final void setDataSource(FileDescriptor fd, long offset, long length)
          throws IOException {
    updateCommand(PlayerCommand.SET_DATA_SOURCE);
    if (state != PlayerState.IDLE) {
      throw new IllegalStateException();
    }
    try {
      player.setDataSource(fd, offset, length);
      sourceType = SourceType.FILE_DESCRIPTOR;
      // No path is kept for a descriptor source, and streaming is forced off, so positions always
      // come straight from the player.
      dataSource = "";
      setState(PlayerState.INITIALIZED);
      streaming = false;
    } catch (IllegalArgumentException ex) {
      setState(PlayerState.ERROR);
      throw ex;
    } catch (IllegalStateException ex) {
      setState(PlayerState.ERROR);
      throw ex;
    } catch (IOException ex) {
      setState(PlayerState.ERROR);
      throw ex;
    }
  }

  /**
   * PREPARING is set before the player is asked, so a prepared event that arrives at once already
   * finds the controller preparing and moves it on to PREPARED.
   */
  public final void prepareAsync() {
    updateCommand(PlayerCommand.PREPARE_ASYNC);
    if (!isAllowed(PlayerCommand.PREPARE_ASYNC)) {
      throw new IllegalStateException();
    }
    setState(PlayerState.PREPARING);
    player.prepareAsync();
  }

  public final void start() {
    updateCommand(PlayerCommand.START);
    if (!isAllowed(PlayerCommand.START)) {
      throw new IllegalStateException();
    }
    // The player is called before the state changes, so if it throws, the controller keeps its
    // previous state; stop and pause follow the same order.
    player.start();
    if (streaming) {
      // The stream clock runs from now, on top of accumulatedMillis.
      startTimeMillis = System.currentTimeMillis();
    }
    setState(PlayerState.STARTED);
  }

  public final void stop() {
    updateCommand(PlayerCommand.STOP);
    if (!isAllowed(PlayerCommand.STOP)) {
      throw new IllegalStateException();
    }
    player.stop();
    // Stopping clears the stream clock, so the computed stream position starts over from 0.
    if (streaming) {
      startTimeMillis = 0;
      accumulatedMillis = 0;
    }
    setState(PlayerState.STOPPED);
  }

  /**
   * 0 when the player has no prepared source.
   */
  public final int getDuration() {
    updateCommand(PlayerCommand.GET_DURATION);
    return isAllowed(PlayerCommand.GET_DURATION) ? player.getDuration() : 0;
  }

  // releases the media player; the controller is not used afterwards
  public final void release() {
    updateCommand(PlayerCommand.RELEASE);
    // Unlike the other commands, release and reset skip the isAllowed check and act in any state.
    player.release();
    setState(PlayerState.RELEASED);
  }

  // set looping
  public void setLooping(boolean looping) {
    updateCommand(PlayerCommand.SET_LOOPING);
    if (!isAllowed(PlayerCommand.SET_LOOPING)) {
      throw new IllegalStateException();
    }
    player.setLooping(looping);
  }

  public final boolean isActive() {
    // STARTED is not listed, so it counts only while isPlaying returns true; calling this also
    // passes IS_PLAYING through updateCommand.
    return (
    isPlaying() ||
            isPaused() ||
            (state == PlayerState.INITIALIZED) ||
            (state == PlayerState.PREPARING) ||
            (state == PlayerState.PREPARED) ||
            (state == PlayerState.PLAYBACK_COMPLETED)
    );
  }

  public final boolean isAllowed(PlayerCommand command) {
    return command.isAllowedIn(state);
  }

  public boolean isStreamingUrl() {
    // Matches the scheme by prefix, ignoring case: for "Https:x" the first 5 characters fail the
    // "http:" test, but the first 6 equal "https:", so it counts as a stream.
    return isActive() && (sourceType == SourceType.PATH_OR_URL)
            && ((dataSource != null) && (
            (dataSource.length() >= "http:".length())
                    && "http:".equalsIgnoreCase(dataSource.substring(0, "http:".length()))
            ||
                    (dataSource.length() >= "https:".length())
                            && "https:".equalsIgnoreCase(dataSource.substring(0, "https:".length()))
            ||
                    (dataSource.length() >= "rtsp:".length())
                            && "rtsp:".equalsIgnoreCase(dataSource.substring(0, "rtsp:".length()))
            ));
  }

  public boolean isFileSource() {
    // Only a "file:" prefix counts; a plain path such as "/a.mp3" with no scheme returns false.
    return isActive() && (sourceType == SourceType.PATH_OR_URL)
            && (dataSource != null) && (
            (dataSource.length() >= "file:".length())
                    && "file:".equalsIgnoreCase(dataSource.substring(0, "file:".length()))
    );
  }

  public final boolean isPlaying() {
    updateCommand(PlayerCommand.IS_PLAYING);
    // The player is asked only when the state allows IS_PLAYING; in any other state this returns
    // false without touching it.
    return isAllowed(PlayerCommand.IS_PLAYING) && player.isPlaying();
  }

  public final boolean isPaused() {
    return state == PlayerState.PAUSED;
  }

  public final void pause() {
    updateCommand(PlayerCommand.PAUSE);
    if (!isAllowed(PlayerCommand.PAUSE)) {
      throw new IllegalStateException();
    }
    player.pause();
    if (streaming) {
      // Time is added only while the clock runs: with accumulatedMillis at 4000 and the clock
      // started 1500 ms ago, it becomes 5500 and the clock stops.
      if (startTimeMillis > 0) {
        accumulatedMillis += (System.currentTimeMillis() - startTimeMillis);
        startTimeMillis = 0;
      }
    }
    setState(PlayerState.PAUSED);
  }

  public final void reset() {
    updateCommand(PlayerCommand.RESET);
    player.reset();
    // The stream clock is cleared but streaming is left as it is; setDataSource sets it again for
    // the next source.
    if (streaming) {
      startTimeMillis = 0;
      accumulatedMillis = 0;
    }
    setState(PlayerState.IDLE);
  }

  public final int getCurrentPosition() {
    updateCommand(PlayerCommand.GET_CURRENT_POSITION);
    int result = 0;
    if (isAllowed(PlayerCommand.GET_CURRENT_POSITION)) {
      // When the player reports 0, the position comes from the clock instead: accumulatedMillis of
      // 3000 with the clock started 2000 ms ago gives 5000.
      if (streaming) {
        result = player.getCurrentPosition();
        if (result == 0) {
          // If the clock has never run, the result stays 0.
          if (accumulatedMillis > 0 || startTimeMillis > 0) {
            long millis = accumulatedMillis;
            if (startTimeMillis > 0) {
              millis += (System.currentTimeMillis() - startTimeMillis);
            }
            result = (int) millis;
          }
        } else {
          // A nonzero position shows the player reports real positions, so the clock is dropped
          // and later calls return the player's value directly.
          accumulatedMillis = 0;
          startTimeMillis = 0;
          streaming = false;
        }
      } else {
        result = player.getCurrentPosition();
      }
    }
    return result;
  }

  // get public stub object
  public final PlayerStub getPlayerStub() {
    // Created on the first call; later calls return the same instance.
    if (playerStub == null) {
      playerStub = new PlayerStub(this);
    }
    return playerStub;
  }
}
