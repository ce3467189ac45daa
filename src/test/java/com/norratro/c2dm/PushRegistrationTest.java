/*
 * Covers turning push on and off through C2dmManager's external interface. The test answers the
 * platform's REGISTER and UNREGISTER requests by sending REGISTRATION broadcasts. StandInServer
 * records what the app posts to /api/gcm.registNotification. logIn writes the session cookie that
 * registration needs, register performs the opt-in and its answer, and RegistrationStore then
 * shows the stored registration id and retry flag.
 */
package com.norratro.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import com.norratro.config.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Push opt-in/opt-out: the GCM host service is played by the test, the platform server by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
	private Application app;

	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.reset();
		app = RuntimeEnvironment.getApplication();
	}

	private void logIn() {
		// Without this lsik cookie for the server address, setStatus starts no registration, as
		// nothingIsRegisteredBeforeLogin checks.
		CookieManager.getInstance().setCookie(ServiceRegistry.getInstance().getServerAddress(), "lsik=session1");
	}

	/** What the push service would answer, sent as its broadcast; then the services it starts are run. */
	private List<Intent> answer(Intent fromPushService) {
		app.sendBroadcast(fromPushService);
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> others = new ArrayList<Intent>();
		Intent started;
		// Drains every started service. Receiver services run at once and may start more, so the
		// loop continues until the queue is empty.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (started.getComponent() != null && C2DMReceiverService.class.getName().equals(started.getComponent().getClassName())) {
				Robolectric.buildService(C2DMReceiverService.class, started).create().get().onHandleIntent(started);
			} else {
				others.add(started);
			}
		}
		return others;
	}

	private StandInServer.Request lastPost() {
		StandInServer.Request last = null;
		// Keeps the last matching request, or null if the app never posted a registration.
		for (StandInServer.Request r : StandInServer.requests()) {
			if (r.path.endsWith("/api/gcm.registNotification")) last = r;
		}
		return last;
	}

	private void register(String registrationId) {
		C2dmManager.getInstance().getExternalInterface().setStatus(app, 1);
		Intent request = shadowOf(app).getNextStartedService();
		// The REGISTER request goes to the platform's services package and carries the app's
		// sender id.
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals("com.google.android.gsf", request.getPackage());
		assertEquals(RegistrationStore.getSenderId(app), request.getStringExtra("sender"));
		answer(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", registrationId));
	}

	@Test
	public void registrationIsPostedToServer() {
		logIn();
		register("RID-1");

		StandInServer.Request post = lastPost();
		assertEquals("POST", post.method);
		// The body carries the status, the new registration id and the app id, in that order.
		assertTrue(post.body, post.body.contains("&status=1&registrationId=RID-1&appId=" + ServiceRegistry.getInstance().getAppId()));
		assertEquals("RID-1", RegistrationStore.loadRegistrationId(app));
		// the server's "ok" clears the retry flag, so asking again sends nothing
		assertEquals("", RegistrationStore.loadRetryState(app));
		C2dmManager.getInstance().getExternalInterface().setStatus(app, 1);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void serverFailureKeepsRetry() {
		// Makes the server answer 500 to the registration post.
		StandInServer.set("error.gcm.registNotification", "500");
		logIn();
		register("RID-2");

		assertTrue(lastPost().body.contains("registrationId=RID-2"));
		// A failed post leaves the retry flag at true, so the next opt-in asks the platform again.
		assertEquals("true", RegistrationStore.loadRetryState(app));
		C2dmManager.getInstance().getExternalInterface().setStatus(app, 1);
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void optOutIsPostedToServer() {
		logIn();
		register("RID-3");
		StandInServer.clearRequests();

		C2dmManager.getInstance().getExternalInterface().setStatus(app, 0);
		// Opting out first asks the platform to unregister; the post to the server follows the
		// platform's answer.
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app).getNextStartedService().getAction());
		answer(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "com.norratro.app"));

		StandInServer.Request post = lastPost();
		assertTrue(post.body, post.body.contains("&status=0&appId="));
		// status=0 is posted without a registration id, and the stored id is emptied.
		assertFalse(post.body.contains("registrationId"));
		assertEquals("", RegistrationStore.loadRegistrationId(app));
	}

	@Test
	public void nothingIsRegisteredBeforeLogin() {
		C2dmManager.getInstance().getExternalInterface().setStatus(app, 1);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void registrationErrorPostsNothing() {
		logIn();
		C2dmManager.getInstance().getExternalInterface().setStatus(app, 1);
		// Consumes the REGISTER request so that answer() collects only services started by the
		// error answer.
		shadowOf(app).getNextStartedService();
		answer(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertNull(lastPost());
		assertEquals("", RegistrationStore.loadRegistrationId(app));
	}
}
