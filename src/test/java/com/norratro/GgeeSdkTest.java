/*
 * Checks how GgeeSdk.init configures the shared singletons ServiceRegistry, RegionUrlResolver,
 * HookRegistry and C2dmManager for type 16 and type 2. It also checks that a session cookie saved
 * through CookieStore survives a WebView cookie wipe and reaches the first login request.
 */
package com.norratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.webkit.CookieManager;

import com.norratro.c2dm.C2dmManager;
import com.norratro.config.RegionUrlResolver;
import com.norratro.config.ServiceRegistry;
import com.norratro.session.LoginClient;
import com.norratro.session.SplashActivity;
import com.norratro.ticket.c2dm.C2dmRegisterChecker;
import com.norratro.ticket.c2dm.C2dmTicketBase;
import com.norratro.utils.service.CookieStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** SDK setup: GgeeSdk.init for the shipped type 16 (run by WebviewApplication), for another type, and after a cold start. */
@RunWith(RobolectricTestRunner.class)
public class GgeeSdkTest {

	@Test
	public void shippedApplicationSetsUpTypeSixteenWithTheSplashHook() {
		// Reads the singleton as application startup left it, without calling init here.
		GgeeSdk sdk = GgeeSdk.getInstance();
		assertEquals(16, sdk.getSdkType());
		assertEquals("100001", sdk.getAppId());
		assertEquals("com.norratro.app", GamePlatform.getInstance().getContext().getPackageName());
		assertEquals(16, ServiceRegistry.getInstance().getServiceId());
		assertEquals("100001", ServiceRegistry.getInstance().getAppId());
		assertEquals("https://a-ap.platform-two.example/", RegionUrlResolver.getInstance().getMarketUrl(2));
		assertTrue(HookRegistry.getInstance().getListener() instanceof SplashActivity);
		assertTrue(C2dmManager.getInstance().getServiceInterface() instanceof GgeeC2dmService);
		assertTrue(C2dmManager.getInstance().getNotificationInterface() instanceof C2dmTicketBase);
		assertTrue(C2dmManager.getInstance().getExternalInterface() instanceof C2dmRegisterChecker);
		assertEquals("14.02.01", sdk.getSdkVersion());
	}

	@Test
	public void otherTypeGetsItsStoreAndRegionAndNoHook() {
		// Cleared first, so the null check below shows that init with type 2 installs no hook.
		HookRegistry.getInstance().setListener(null);
		GgeeSdk sdk = GgeeSdk.init(RuntimeEnvironment.getApplication(), com.norratro.app.R.xml.ggee_config, "Game", 0, "com.norratro.game.MediaGameActivity", 2);
		assertEquals(2, sdk.getSdkType());
		assertEquals("100001", sdk.getAppId());
		assertEquals(2, ServiceRegistry.getInstance().getServiceId());
		assertEquals("https://g-ap.platform-two.example/app/gs/1.0.0/", ServiceRegistry.getInstance().getServerAddress());
		assertNull(HookRegistry.getInstance().getListener());
		// No session id exists before any login.
		assertEquals("", sdk.getSessionId());
		// lookupInt maps a resource name string to the app's R constant.
		assertEquals(sdk.lookupInt("R.layout.ggee_ticket"), com.norratro.app.R.layout.ggee_ticket);
	}

	@Test
	public void coldStartSendsTheSavedSessionCookie() {
		StandInServer.start();
		StandInServer.reset();
		Application app = RuntimeEnvironment.getApplication();
		// Saved encrypted through CookieStore; removeAllCookie then wipes the WebView copy, so
		// only the saved cookie can reach the request.
		CookieStore.saveCookie(app, "lsik=saved1");
		CookieManager.getInstance().removeAllCookie();
		ServiceRegistry.getInstance().setServiceType(0);
		// This re-run of init is what must bring the saved lsik back into the cookie manager for
		// the login below.
		GgeeSdk.init(app, com.norratro.app.R.xml.ggee_config, "Game", 0, "com.norratro.game.MediaGameActivity", 16);

		LoginClient.login(app);
		// After the reset, the login request is the first one StandInServer records, and its
		// cookie header must hold exactly the saved pair.
		assertEquals("lsik=saved1", StandInServer.requests().get(0).headers.get("cookie"));
	}
}
