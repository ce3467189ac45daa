/*
 * Declares nothing of its own and inherits everything from AsiaGameActivity.
 */
package com.norratro.game;

public class UnityBaseActivity extends AsiaGameActivity {
}
