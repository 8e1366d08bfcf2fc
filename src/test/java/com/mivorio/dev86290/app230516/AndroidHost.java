/*
 * Test harness that stands in for the platform around the app's services. Each service class is
 * built once and kept in services. The constructor registers bind answers so that binding returns
 * that instance's binder, and started intents, collected by Robolectric, are passed to
 * onStartCommand by deliver. settle and waitFor repeat step, which idles the main looper, delivers
 * pending starts and destroys IntentServices that stopped themselves, pausing 5 ms between rounds.
 * A test creates one host, gets services through service, and calls settle or waitFor after any
 * action that posts or starts work.
 */
package com.mivorio.dev86290.app230516;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for the app under Robolectric, and nothing more: external storage is
 * mounted, the app's real services are built once and bound when a screen binds them, started
 * intents are handed to them (an IntentService that stopped itself is destroyed, as the platform
 * does), and the loopers are run until the app is quiet.
 */
final class AndroidHost {
    static final String AUDIO_START = "com.mivorio.dev86290.app230516.audio.action.START";
    static final String AUDIO_PLAY = "com.mivorio.dev86290.app230516.audio.action.PLAY";
    static final String CACHE_START = "com.mivorio.dev86290.app230516.AudioCache.action.START";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * One instance per class. bindable and deliver both go through service, so a bind and a start
     * reach the same object.
     */
    private final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    /**
     * The start id last handed to each service, which stopped compares against stopSelf(id).
     */
    private final Map<Service, Integer> lastStartId = new HashMap<Service, Integer>();
    /**
     * A shared counter, incremented before each delivery, so the first start id is 1 and ids never
     * repeat within one host.
     */
    private int startId;

    AndroidHost() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The cache first: the audio service binds it when it is created.
        bindable(CACHE_START, AudioCacheService.class);
        // Both audio actions map to the one AudioService instance that service returns.
        bindable(AUDIO_START, AudioService.class);
        bindable(AUDIO_PLAY, AudioService.class);
    }

    /**
     * Lets MediaPlayer open url: duration in ms, prepared at once.
     */
    static void registerMedia(String url, int durationMillis) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
    }

    private void bindable(String action, Class<? extends Service> type) {
        Intent intent = new Intent(action);
        // onBind runs once here with the registration intent, and its binder answers every later
        // bind for this action.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service(type).onBind(intent));
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type) {
        Service service = services.get(type);
        if (service == null) {
            // Only onCreate runs here; onStartCommand comes later, through deliver.
            service = Robolectric.buildService(type).create().get();
            services.put(type, service);
        }
        return (T) service;
    }

    /**
     * Runs the main looper, hands on started intents and waits for the IntentServices, until
     * nothing is left to do or 10 s have passed.
     */
    void settle() {
        run(null);
    }

    /**
     * Does the same until condition holds (work on other threads included) or 10 s have passed.
     */
    void waitFor(BooleanSupplier condition) {
        run(condition);
    }

    private void run(BooleanSupplier condition) {
        // A wall-clock deadline, because the condition may wait on other threads that idling the
        // looper does not drive.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            boolean busy = step();
            // Without a condition, the first quiet round ends the loop. With one, only the
            // condition ends it, busy or not.
            if (condition == null ? !busy : condition.getAsBoolean()) return;
            // The short sleep lets worker threads, such as an IntentService's, make progress
            // between rounds.
            pause(5);
        }
    }

    private boolean step() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean busy = false;
        Intent intent;
        // getNextStartedService removes each intent it returns, so every start is delivered once.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            deliver(intent);
            busy = true;
        }
        // Iterating over a copy, because destroy removes entries from services.
        for (Service service : new ArrayList<Service>(services.values())) {
            if (service instanceof IntentService) {
                // Destroyed or still working, it may have sent what the main looper must run.
                if (stopped(service)) destroy(service);
                // Any remaining IntentService marks the round busy, so settle keeps going until
                // every one has stopped and been destroyed, or time runs out.
                busy = true;
            }
        }
        return busy;
    }

    /**
     * Lets time pass on the main looper, for players and timers.
     */
    void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    private void deliver(Intent intent) {
        Class<?> type = resolve(intent);
        Service service = services.get(type);
        // A stopped IntentService is destroyed first, so this start builds a fresh instance, as
        // the platform does after a stop.
        if (service instanceof IntentService && stopped(service)) destroy(service);
        @SuppressWarnings("unchecked")
        Service target = service((Class<? extends Service>) type);
        // Recorded before onStartCommand, so a stopSelf(id) made inside it is compared with this
        // very start.
        lastStartId.put(target, ++startId);
        target.onStartCommand(intent, 0, startId);
        // An IntentService that stopped itself in onStartCommand is destroyed at once, with what
        // it had queued.
        if (target instanceof IntentService && stopped(target)) destroy(target);
    }

    /**
     * The platform's rule: stopSelf() stops a service, stopSelf(id) only when id is its latest
     * start (Robolectric records either as stopped). Starts made outside the host are not known.
     */
    private boolean stopped(Service service) {
        ShadowService shadow = shadowOf(service);
        if (!shadow.isStoppedBySelf()) return false;
        Integer last = lastStartId.get(service);
        // Example: after starts 1 and 2, stopSelf(1) does not match the last id 2, so the stop is
        // undone and the service keeps running; stopSelf(2) or stopSelf() stops it.
        if (shadow.getStopSelfId() == 0 || last == null || shadow.getStopSelfId() == last) return true;
        // Clearing the shadow's record keeps a stale stopSelf(id) from counting at a later check.
        ReflectionHelpers.setField(shadow, "selfStopped", false);
        ReflectionHelpers.setField(shadow, "stopSelfId", 0);
        return false;
    }

    /**
     * An IntentService's queued intents go with it, as when the platform quits its looper.
     */
    private void destroy(Service service) {
        services.values().remove(service);
        lastStartId.remove(service);
        if (service instanceof IntentService)
            ((Handler) ReflectionHelpers.getField(service, "mServiceHandler")).removeCallbacksAndMessages(null);
        service.onDestroy();
    }

    private Class<?> resolve(Intent intent) {
        try {
            if (intent.getComponent() != null) return Class.forName(intent.getComponent().getClassName());
            // Implicit intents resolve through the manifest, and the first matching service is
            // taken.
            List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, 0);
            if (found.isEmpty()) throw new IllegalStateException("No service for " + intent);
            return Class.forName(found.get(0).serviceInfo.name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag rather than dropping it.
            Thread.currentThread().interrupt();
        }
    }

    static Object field(Object target, String name) {
        // Reads a field by name through reflection, private fields included.
        return ReflectionHelpers.getField(target, name);
    }
}
