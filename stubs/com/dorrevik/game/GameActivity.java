// Stand-in for the game's own activity: the one CP_ACTIVITY names, opened by the loading screen
// after init, and the screen the example's game and QuickSDK host work from.
package com.dorrevik.game;

import android.app.Activity;

public class GameActivity extends Activity {
}
