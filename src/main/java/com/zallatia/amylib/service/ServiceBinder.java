package com.zallatia.amylib.service;

import android.app.Service;
import android.os.Binder;

/**
 * 本地Service的Binder: hands the service itself to a ServiceConnection in the same process.
 */
public class ServiceBinder extends Binder {

    private final Service _service;

    public ServiceBinder(Service service) {
        _service = service;
    }

    public Service getService() {
        return _service;
    }
}
