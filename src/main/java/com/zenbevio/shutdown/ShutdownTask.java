/*
 * A Runnable whose run call halts the process with exit status zero.
 */
package com.zenbevio.shutdown;

final class ShutdownTask implements Runnable {
    @Override
    public void run() {
        System.exit(0);
    }
}
