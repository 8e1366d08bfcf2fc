package com.mivorio.dev86290.app230516;

import java.util.List;

public interface ListsUpdateListener {
  /**
   * Delivers the audio and video lists together in one callback.
   */
  void onListsUpdated(List audioList, List videoList);
}
