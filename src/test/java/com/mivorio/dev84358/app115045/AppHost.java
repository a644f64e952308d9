package com.mivorio.dev84358.app115045;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInHost;

/**
 * Plays the system's part for the app under Robolectric: bindService reaches the app's real
 * services (Robolectric's robolectric.bindRealServices), and the intents the app hands to
 * startService are delivered to the same service instances. Robolectric's MediaPlayer plays a
 * source only when told its duration: a local file, or a URL that answers a HEAD request, plays
 * as long as its bytes would at 32 kbit/s (the stand-in host's episodes); any other source fails.
 */
final class AppHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Service> services = new HashMap<>();
    private int startId;
    private static HttpServer standIn;

    AppHost() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        // A device's external storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ServiceInfo[] declared = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : declared) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.name);
            // A bound service stays created while the host is bound to it; the others are created
            // here, as the system would on their first start.
            app.bindService(new Intent(app, cls), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    services.put(name.getClassName(), ((ServiceBinder) binder).getService());
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }

                @Override
                public void onNullBinding(ComponentName name) {
                    services.put(name.getClassName(), Robolectric.buildService(cls).create().get());
                }
            }, Context.BIND_AUTO_CREATE);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Robolectric lists bindService intents among the started ones: drop the host's own.
        while (Shadows.shadowOf(app).getNextStartedService() != null) {
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String uri = ReflectionHelpers.getField(source, "dataSource");
            long bytes = new File(uri).length();
            if (uri.startsWith("http")) {
                try {
                    HttpURLConnection head = (HttpURLConnection) new URL(uri).openConnection();
                    head.setRequestMethod("HEAD");
                    bytes = head.getResponseCode() == 200 ? head.getContentLengthLong() : 0;
                    head.disconnect();
                } catch (IOException e) {
                    bytes = 0;
                }
            }
            return bytes > 0 ? new ShadowMediaPlayer.MediaInfo((int) (bytes / 4), 0) : null;
        });
    }

    /**
     * Serves stubs/www on 127.0.0.1:8375, where the podcasts' episode files are, unless a stand-in
     * host already serves them there.
     */
    static void serveStandIn() throws IOException {
        if (standIn == null) {
            try {
                standIn = StandInHost.start(8375, Paths.get("stubs", "www"));
            } catch (BindException e) {
                // another stand-in host serves them
            }
        }
    }

    /** The podcast host goes down. */
    static void stopStandIn() {
        if (standIn != null) {
            standIn.stop(0);
            standIn = null;
        }
    }

    /** The player is told each file of the array lasts this long, so they play with no host. */
    static void setLengths(int filesArrayId, int millis) {
        for (String file : RuntimeEnvironment.getApplication().getResources().getStringArray(filesArrayId)) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(millis, 0));
        }
    }

    /** Starts the screen an intent opens, as the system would, and lets it settle. */
    <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        run();
        return activity;
    }

    /** Opens the dashboard and taps the cell, which opens the screen given; that screen is started. */
    <T extends Activity> T openFromDashboard(int cell, Class<T> screen) {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        ((GridView) dashboard.findViewById(R.id.gridview)).performItemClick(null, cell, cell);
        Intent intent = Shadows.shadowOf(dashboard).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> cls) {
        return (T) services.get(cls.getName());
    }

    /**
     * Delivers the intents started since the last call, waits for the IntentServices' worker
     * threads to handle them (not for a download, which goes on in the background as on a device),
     * then runs what the main looper holds (their broadcasts among it), until no intent is left.
     * Robolectric lists the app's bindService intents among the started ones too: one bound right
     * after it was started is delivered once.
     */
    void run() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent last = null;
        for (Intent intent; (intent = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            Service service = services.get(intent.getComponent().getClassName());
            boolean again = intent == last;
            last = intent;
            if (service != null && !again) {
                service.onStartCommand(intent, 0, ++startId);
                for (Looper looper : ShadowLooper.getAllLoopers()) {
                    String worker = looper.getThread().getName();
                    if (worker.startsWith("IntentService[") && !worker.contains("FileDownloader")) {
                        Shadows.shadowOf(looper).idle();
                    }
                }
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
