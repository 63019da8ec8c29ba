/*
 * Offers a static prepare hook taking an Android Context, whose body does nothing.
 */
package com.zenbevio.exit;

import android.content.Context;

public class ExitHelper {
	
	static public void prepare(Context context) {
	}
}
