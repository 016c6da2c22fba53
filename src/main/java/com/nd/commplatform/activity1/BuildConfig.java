package com.nd.commplatform.activity1;

// Don't modify this file, please

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
