package com.mivorio.dev86290.app230516;

/**
 * Owner of the AppInfo entries, each of which keeps a reference back to it.
 */
final class AppListAdapter {
}
