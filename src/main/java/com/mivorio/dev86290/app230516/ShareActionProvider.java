package com.mivorio.dev86290.app230516;

import android.content.Context;
import android.content.Intent;

/**
 * The action bar's share provider under the names the screens call: a(String) sets the share
 * history file, a(Intent) the intent to share.
 */
public final class ShareActionProvider extends com.actionbarsherlock.widget.ShareActionProvider {
    public ShareActionProvider(Context context) {
        super(context);
    }

    void a(String historyFileName) {
        setShareHistoryFileName(historyFileName);
    }

    void a(Intent shareIntent) {
        setShareIntent(shareIntent);
    }
}
