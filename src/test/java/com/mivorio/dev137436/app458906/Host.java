package com.mivorio.dev137436.app458906;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the Android host's part under Robolectric: binds the app's bound services to real
 * instances and runs the services that the app starts, as the system would.
 */
final class Host {
	final Application app = RuntimeEnvironment.getApplication();
	final Map<Class<?>, Service> running = new HashMap<>();

	/**
	 * The instance handed to bind is the one service() keeps, so tests and the app share one
	 * AudioService.
	 */
	Host() {
		// The app binds AudioService alone.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service(AudioService.class).onBind(new Intent(app, AudioService.class)));
	}

	@SuppressWarnings("unchecked")
	<T extends Service> T service(Class<T> type) {
		// One instance per class for the Host's life. Created, but not started.
		Service service = running.get(type);
		if (service == null) {
			ServiceController<T> controller = Robolectric.buildService(type);
			service = controller.create().get();
			running.put(type, service);
		}
		return (T) service;
	}

	/** Runs the main looper and every started service until nothing is left to do. */
	void settle() {
		// At most 100 rounds, so services that keep starting each other cannot hang the test.
		for (int round = 0; round < 100; round++) {
			// Posted work runs before each started service, and again before returning.
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedService();
			if (intent == null)
				return;
			run(intent);
		}
	}

	void run(Intent intent) {
		try {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Service.class);
			// An IntentService gets a fresh instance per intent. Its protected onHandleIntent is
			// called by reflection on this thread.
			if (IntentService.class.isAssignableFrom(type)) {
				IntentService service = (IntentService) Robolectric.buildService(type, intent).create().get();
				java.lang.reflect.Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(service, intent);
			} else {
				// Other services reuse the shared instance. startId is always 1.
				service(type).onStartCommand(intent, 0, 1);
			}
		} catch (ReflectiveOperationException e) {
			// Reflection failures mean a bad component name.
			throw new IllegalStateException(e);
		}
	}
}
