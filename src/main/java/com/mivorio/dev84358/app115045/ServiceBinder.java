package com.mivorio.dev84358.app115045;

import android.app.Service;
import android.os.Binder;

/**
 * The binder of the app's local services: a bound client gets the service itself.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
