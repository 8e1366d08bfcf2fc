package com.mivorio.dev86290.app230516;

import android.app.Service;
import android.os.Binder;

/**
 * Binder for same-process clients: hands them the service object itself.
 */
public class LocalBinder extends Binder {
	private final Service service;

	public LocalBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
