package com.norratro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GameSettings from the app's raw ggee_game_constants, with the defaults for keys it leaves out. */
@RunWith(RobolectricTestRunner.class)
public class GameSettingsTest {

	@Test
	public void readsTheAppSettingsOverTheDefaults() {
		// Values above "not in the file" come from raw ggee_game_constants. The rest are
		// GameSettings defaults, so changing a default changes this test.
		GameSettings settings = GameSettings.getInstance();
		assertTrue(settings.isMediaEnabled());
		assertTrue(settings.isVolumeConfirm());
		assertTrue(settings.isGameTopFinish());
		assertEquals("GameBgmSetting.json", settings.getWebFilterBgmSettingFile());
		// not in the file
		assertFalse(settings.isOpeningMovie());
		assertTrue(settings.isOpeningMovieFirstCancel());
		assertEquals("{\"src\":\"op.mp4\"}", settings.getOpeningMovieJson());
		// sdk type 16 (WebviewApplication) watches iframe loads
		assertTrue(settings.isIframeEnabled());
	}
}
