/*
 * Tests PurchaseSession's MyCard path for app 12345 and coin 2. purchaseCoin2 creates the session,
 * loads the coin id with a store cookie, runs resume on a separate thread that the test joins,
 * then idles the main looper so listener callbacks run. The listener writes "start" for onCancel
 * and the dialog id for errors into events, and the tests compare those with the register request
 * and ErrorCodes.
 */
package com.norratro.purchase.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.norratro.config.RegionUrlResolver;
import com.norratro.purchase.ErrorCodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** MyCard coin purchase (social): registration at the store, then the MyCard SDK stand-in's transaction. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseSessionTest {
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.reset();
		RegionUrlResolver.getInstance().setRegionType(0);
	}

	private void purchaseCoin2() throws InterruptedException {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final PurchaseSession session = PurchaseSession.create(activity.getApplicationContext(), activity, "12345",
				new DialogListener() {
					public void onCancel() { events.add("start"); }
					public void onDialogError(DialogId dialogId) { events.add("dialog " + dialogId); }
				});
		// The cookie string given here must be sent on the register request.
		assertTrue(session.extractData(new Intent().putExtra("coinId", 2), "ryoma_app_store_session_key=s1"));
		// resume runs on its own thread; join waits for it to return before the main looper is
		// idled, so callbacks it posted are then delivered.
		Thread worker = new Thread(new Runnable() {
			public void run() {
				session.resume(activity);
			}
		});
		worker.start();
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void registeredPurchaseStartsMyCardTransaction() throws InterruptedException {
		purchaseCoin2();
		StandInServer.Request register = StandInServer.requests().get(0);
		// The register path ends with the app id and the coin id, 12345 and 2.
		assertEquals("/game/1.0.0/api/mycard/register/12345/2", register.path);
		assertTrue(register.headers.get("cookie").contains("ryoma_app_store_session_key=s1"));
		assertEquals("[start]", events.toString());
	}

	@Test
	public void registerFailureShowsDialogWithMyCardCode() throws InterruptedException {
		// HTTP 500 on the register call gives the communication-error dialog and code 0x7FC80000 +
		// 0x1000 + 500 = 0x7FC811F4.
		StandInServer.set("error.register/12345/2", "500");
		purchaseCoin2();
		assertEquals("[dialog DIALOG_ID_COMMNICATION_ERROR]", events.toString());
		assertEquals(0x7FC80000 + 0x1000 + 500, ErrorCodes.getLastErrorCode2());
	}
}
