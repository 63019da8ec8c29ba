/*
 * Adds nothing to UnityPlayerNativeActivity, whose behavior it inherits unchanged.
 */
package com.rallator.roguerats;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {
}
