// Stand-in for the QuickSDK host framework: the game's exit callback.
package com.quicksdk.notifier;

public interface ExitNotifier {
	void onSuccess();
}
