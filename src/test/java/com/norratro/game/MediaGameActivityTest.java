/*
 * Launches MediaGameActivity as the launcher would and drives it with key events, menu clicks and
 * dialog buttons, idling Robolectric's main looper between steps. launchIntent and launch are
 * shared with the other game tests. clickMenu finds a row of the latest alert by its resource
 * title. Web loads are read from the WebLoads record. Mute state lives in BgmManager and the
 * IS_MUTE preference, so it carries over from one launch to the next within a test.
 */
package com.norratro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norratro.GgeeGameWebPurchaseActivity;
import com.norratro.GgeeSdk;
import com.norratro.ValueCallback;
import com.norratro.WebLoads;
import com.norratro.app.R;
import com.norratro.config.JacketUrls;
import com.norratro.game.media.BgmManager;
import com.norratro.game.utils.PreferenceUtil;
import com.norratro.sns.JacketActivity;
import com.norratro.sns.JacketView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInServer;

/** The game screen as the launcher starts it: social game page, SDK, menu, first-run sound dialog, back key. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebLoads.class)
public class MediaGameActivityTest {

	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.reset();
		WebLoads.LOADS.clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/** The intent TicketController.launchMenu starts the game class with. */
	public static Intent launchIntent(Class<?> game, String... arguments) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), game));
		// The arguments extra is a String array of key=value words; every test here uses
		// playtype=direct.
		intent.putExtra("arguments", arguments);
		return intent;
	}

	public static MediaGameActivity launch(Intent intent) {
		MediaGameActivity activity = Robolectric.buildActivity(MediaGameActivity.class, intent).setup().get();
		// Idling runs whatever setup posted to the main looper, so callers can see dialogs and
		// loads that start later.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Picks the menu row whose title is the string res and clicks it. */
	static void clickMenu(String res) {
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter rows = menu.getListView().getAdapter();
		// The title is looked up by name in the app package. A name with no match gives id 0, and
		// getString throws before the loop can raise its own AssertionError.
		String title = RuntimeEnvironment.getApplication().getString(
				RuntimeEnvironment.getApplication().getResources().getIdentifier(res, "string", "com.norratro.app"));
		for (int i = 0; i < rows.getCount(); i++) {
			// The adapter builds each row without a recycled view, and the row's title is read
			// from ggee_id_list_dialog_title.
			TextView row = rows.getView(i, null, menu.getListView()).findViewById(R.id.ggee_id_list_dialog_title);
			if (title.equals(row.getText().toString())) {
				shadowOf(menu).clickOnItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu row " + title);
	}

	@Test
	public void launchShowsTheSocialGamePageAndJoinsTheSdk() {
		MediaGameActivity activity = launch(launchIntent(MediaGameActivity.class, "playtype=direct"));

		assertTrue(activity.getWebView().isShown());
		assertEquals("GET " + JacketUrls.getSocialGameUrl() + "\n", WebLoads.matching(JacketUrls.getSocialGameUrl()));
		assertEquals("http://a-ap.platform-two.example/100001", JacketUrls.getSocialGameUrl());
		// the circle button opens the jacket through the SDK, which now holds this activity
		activity.findViewById(R.id.ggee_game_circle_button).performClick();
		Intent jacket = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(JacketActivity.class.getName(), jacket.getComponent().getClassName());
		assertEquals(JacketUrls.getJacketCircleUrl(), jacket.getStringExtra("start_url"));
	}

	@Test
	public void menuOpensMyPageMutesAndQuitsAfterConfirmation() {
		MediaGameActivity activity = launch(launchIntent(MediaGameActivity.class, "playtype=direct"));

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		clickMenu("mypage_from_game");
		// The my page row starts an activity for a result rather than loading a page in the game's
		// web view.
		assertEquals(65539, shadowOf(activity).getNextStartedActivityForResult().requestCode);

		// Sound is unmuted first, so that picking item 1 of the sound settings list is seen to
		// mute it.
		BgmManager.getInstance().setMuted(activity, false);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		clickMenu("sub_menu_sound_settings");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(BgmManager.getInstance().isMuted());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		clickMenu("game_finish");
		// game_finish only opens a confirmation; the activity finishes after that dialog's
		// positive button.
		assertFalse(activity.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstLaunchAsksForSoundOnce() {
		// The same first=true intent is launched twice. The second launch shows no alert once the
		// choice has been stored as IS_MUTE.
		Intent first = launchIntent(MediaGameActivity.class, "playtype=direct").putExtra("first", true);
		launch(first);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.init_sound_settings_message),
				shadowOf(ask).getMessage().toString());
		// The negative button turns sound off, which mutes BgmManager and stores "1" under
		// IS_MUTE.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(BgmManager.getInstance().isMuted());
		assertEquals("1", PreferenceUtil.getPreference(RuntimeEnvironment.getApplication(), "IS_MUTE"));

		// Resetting the alert shadow means the null check below sees only alerts from the second
		// launch.
		ShadowAlertDialog.reset();
		launch(first);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backAtTheGameTopClosesTheGame() {
		MediaGameActivity activity = launch(launchIntent(MediaGameActivity.class, "playtype=direct"));
		// A full press is sent, down then up; at the game's top page this finishes the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void gameWebPurchasePageHandsItsResultToTheGame() throws Exception {
		MediaGameActivity activity = launch(launchIntent(MediaGameActivity.class, "playtype=direct"));
		// A one-element array lets the anonymous callback store the value the test waits for.
		final String[] result = new String[1];
		String page = JacketUrls.getJacketBaseUrl() + "jacket/purchase/game?item=I1";
		GgeeSdk.getInstance().openGameWebPurchase(page, "orderId=7", new ValueCallback() {
			public void onValue(String value) {
				result[0] = value;
			}
		});
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GgeeGameWebPurchaseActivity.class.getName(), started.intent.getComponent().getClassName());
		// This same request code is passed back to GgeeSdk.onActivityResult below, and that call
		// delivers the result to the callback.
		assertEquals(238949853, started.requestCode);

		GgeeGameWebPurchaseActivity purchase = Robolectric.buildActivity(GgeeGameWebPurchaseActivity.class, started.intent).setup().get();
		// The purchase page is loaded by POST, with the given parameters as its body.
		assertEquals("POST " + page + " orderId=7\n", WebLoads.matching(page));
		// The purchase web view is the first child of its layout. The command sent to it is a JSON
		// array of the frame and callback ids, the command object as a string, and a trailing "s".
		// Its closePurchaseWebView result becomes the activity's result.
		WebView web = (WebView) ((ViewGroup) purchase.findViewById(R.id.ggee_id_game_web_purchase_view_layout)).getChildAt(0);
		((JacketView.JI) shadowOf(web).getJavascriptInterface("vividruntime"))._command(new JSONArray().put("frame1,cb1")
				.put("{\"cmd\":\"closePurchaseWebView\",\"result\":\"paid:I1\"}").put("s").toString());
		// The command completes asynchronously, so the test polls up to 200 times at 25 ms, idling
		// the looper, until the activity finishes.
		for (int i = 0; i < 200 && !purchase.isFinishing(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(purchase).getResultCode());

		GgeeSdk.getInstance().onActivityResult(started.requestCode, Activity.RESULT_OK, shadowOf(purchase).getResultIntent());
		// Delivery to the callback is asynchronous too, with the same limit of about five seconds.
		for (int i = 0; i < 200 && result[0] == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("paid:I1", result[0]);
	}
}
