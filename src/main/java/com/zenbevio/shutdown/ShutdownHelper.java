/*
 * Offers a static prepare hook taking an Android Context, whose body performs no work.
 */
package com.zenbevio.shutdown;

import android.content.Context;

public class ShutdownHelper {

    static public void prepare(Context context) {
    }
}
