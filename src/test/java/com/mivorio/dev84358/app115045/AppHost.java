package com.mivorio.dev84358.app115045;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Plays the system's part for the app under Robolectric: bindService reaches the app's real
 * services (Robolectric's robolectric.bindRealServices), and the intents the app hands to
 * startService are delivered to the same service instances.
 */
final class AppHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Service> services = new HashMap<>();
    private final Set<Intent> ownBinds = Collections.newSetFromMap(new IdentityHashMap<>());
    private int startId;

    AppHost() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        ServiceInfo[] declared = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : declared) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.name);
            // A bound service stays created while the host is bound to it; the others are created
            // here, as the system would on their first start.
            Intent bind = new Intent(app, cls);
            ownBinds.add(bind);
            app.bindService(bind, new ServiceConnection() {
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
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> cls) {
        return (T) services.get(cls.getName());
    }

    /**
     * Delivers the intents started since the last call, then runs what the main looper holds.
     * Robolectric lists bindService intents among the started ones: the host's own are skipped, and
     * one bound right after it was started is delivered once.
     */
    void run() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent last = null;
        for (Intent intent; (intent = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            Service service = services.get(intent.getComponent().getClassName());
            boolean again = intent == last;
            last = intent;
            if (service != null && !ownBinds.contains(intent) && !again) {
                service.onStartCommand(intent, 0, ++startId);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
