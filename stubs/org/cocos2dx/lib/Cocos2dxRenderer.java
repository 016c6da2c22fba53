/*
 * Stand-in for the game engine's native side (not rebuilt here): it only logs the helper
 * function's number.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxRenderer {
	public static void nativeHelperFun(int index) {
		Log.i("Cocos2dxRenderer", "nativeHelperFun " + index);
	}
}
