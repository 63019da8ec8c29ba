package com.rallator.roguerats;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
