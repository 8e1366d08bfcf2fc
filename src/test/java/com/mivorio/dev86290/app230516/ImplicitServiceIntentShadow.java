/*
 * Robolectric shadow that replaces the context's service-intent check, running it only when the
 * application's targetSdkVersion is at least 21, so services can be started or bound by implicit
 * intents.
 */
package com.mivorio.dev86290.app230516;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Restores the platform's rule for implicit service intents: refused only for apps that target
 * SDK 21 or later (the app targets less and sends them everywhere).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ImplicitServiceIntentShadow extends ShadowContextImpl {
    @Implementation
    @Override
    protected void validateServiceIntent(Intent service) {
        // Below 21 the intent is passed without any check, so an intent naming only an action is
        // not refused.
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21)
            super.validateServiceIntent(service);
    }
}
