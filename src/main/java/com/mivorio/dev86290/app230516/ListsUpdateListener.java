package com.mivorio.dev86290.app230516;

import java.util.List;

public interface ListsUpdateListener {
  /**
   * Delivers the resolvers and the usage history together in one callback.
   */
  void onListsUpdated(List resolvers, List usagePriorityList);
}
