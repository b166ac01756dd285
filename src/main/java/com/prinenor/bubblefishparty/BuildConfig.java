package com.prinenor.bubblefishparty;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
