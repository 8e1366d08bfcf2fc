/*
 * Hands a URL to whatever activity views it. The intent carries NEW_TASK so that a context which
 * is not an activity can also start it.
 */
package com.mivorio.dev86290.app230516;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class UrlLauncher {
    private UrlLauncher() {
    }

    /**
     * Opens url in the app that views it, such as the browser. Throws ActivityNotFoundException when
     * there is none.
     */
    static void openUrl(Context context, String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
