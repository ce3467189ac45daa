package com.norratro.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The footer bundle's cache: a fresh download is kept and reused until its Expires date, then revalidated by ETag. */
@RunWith(RobolectricTestRunner.class)
public class FooterResourceManagerTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Each test begins from SnsTestSupport's setup.
		SnsTestSupport.setUp();
	}

	/** Loads the footer as SNSView does (a fresh manager each time, as after a restart) and counts the downloads. */
	private int load() throws Exception {
		// A fresh setup per load gives a fresh manager, so the count below covers this load only.
		SnsTestSupport.setUp();
		ready();
		int n = 0;
		for (StandInServer.Request r : StandInServer.requests()) {
			n += r.path.endsWith("/footer.zip") ? 1 : 0;
		}
		return n;
	}

	private FooterResourceManager ready() throws Exception {
		final CountDownLatch ready = new CountDownLatch(1);
		FooterResourceManager manager = FooterResourceManager.getInstance(app);
		manager.runWithListener(new FooterListener() {
			public void onFooterReady() {
				ready.countDown();
			}
		});
		assertTrue("footer not ready", ready.await(10, TimeUnit.SECONDS));
		// The bundle yields 4 footer buttons and 3 menu items.
		assertEquals(4, manager.getFooterButtons().size());
		assertEquals(3, manager.getMenuItems().size());
		return manager;
	}

	@Test
	public void zipIsReusedUntilItExpiresThenRevalidated() throws Exception {
		assertEquals(1, load());
		String etag = new FooterCache(app).getEtag();
		assertTrue(etag, etag.length() > 2);

		// Within its Expires date the cached zip is reused without a download.
		assertEquals(0, load());

		// An Expires date at the epoch is already past, forcing revalidation.
		new FooterCache(app).saveCache(etag, "Thu, 01 Jan 1970 00:00:00 GMT");
		assertEquals(1, load());
		// Revalidation sends the saved ETag as If-None-Match.
		assertEquals(etag, SnsTestSupport.last("/footer.zip").headers.get("if-none-match"));
	}
}
