/*
 * The launcher's stand-in (no test): starts the server stand-in, starts the app's launcher
 * activity from a MAIN/LAUNCHER intent as Android's launcher would, runs the main looper past the
 * welcome delay and prints which screen is in front.
 */
package com.melvevia.android.driving.stub;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(HostRunner.class)
public class AppStart {

	@Test
	public void launch() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity front = start(intent.getComponent(), intent);
		// Only these five seconds run; unlike a device, later screens' delayed work never runs.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		Intent next = Shadows.shadowOf(front).getNextStartedActivity();
		while (next != null) {
			front = start(next.getComponent(), next);
			next = Shadows.shadowOf(front).getNextStartedActivity();
		}
		System.out.println(front.getClass().getSimpleName() + " is in front");
	}

	private static Activity start(ComponentName component, Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		System.out.println(type.getSimpleName() + " started");
		return activity;
	}
}
