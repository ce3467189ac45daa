/*
 * Checks that GgeeSdk.init with a given sdk type makes ServiceRegistry report that type as its
 * service id. It also checks the app id, server address, login URL and scheme that ServiceRegistry
 * gives for that type, and the jacket and social game URLs from RegionUrlResolver and JacketUrls.
 * Each test calls init before it reads, so the values checked come from the last type passed in.
 */
package com.norratro.config;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.norratro.GgeeSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Store and region configuration: the URLs ServiceRegistry and RegionUrlResolver give for an sdk type, with the app id of the aapt-made ggee_config. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRegistryTest {

	/**
	 * Re-initialises the SDK from the app's ggee_config XML with the given sdk type. Every other
	 * argument is the same in every test.
	 */
	private static void setUp(int sdkType) {
		Application app = RuntimeEnvironment.getApplication();
		GgeeSdk.init(app, com.norratro.app.R.xml.ggee_config, "Game", 0, "com.norratro.game.MediaGameActivity", sdkType);
	}

	@Test
	public void japaneseTicketLoaderStore() {
		setUp(1);
		ServiceRegistry registry = ServiceRegistry.getInstance();
		assertEquals(1, registry.getServiceId());
		assertEquals("100001", registry.getAppId());
		assertEquals("https://ap.portal-one.example/app/am/1.0.1/", registry.getServerAddress());
		assertEquals("https://ap.portal-one.example/app/am/1.0.1/view/ticket/gateway.html", registry.getLoginUrl());
		assertEquals("ggee-ticket", registry.getScheme());
		assertEquals("https://jacket.platform-two.example/", RegionUrlResolver.getInstance().getJacketUrl(2));
		assertEquals("http://pf.platform-two.example/100001", JacketUrls.getSocialGameUrl());
	}

	@Test
	public void eachSdkTypeGetsTheStoreOfItsOwnId() {
		int[] types = { 1, 2, 3, 4, 5, 6, 10, 11, 12, 14, 16, 18 };
		// The loop runs init once for each type in the list before it reads the service id back.
		// The last check then switches back to type 3 and reads its server address.
		for (int type : types) {
			setUp(type);
			assertEquals("sdk type " + type, type, ServiceRegistry.getInstance().getServiceId());
		}
		setUp(3);
		assertEquals("https://g-ap.platform-two.example/app/gs/1.0.0/", ServiceRegistry.getInstance().getServerAddress());
	}
}
