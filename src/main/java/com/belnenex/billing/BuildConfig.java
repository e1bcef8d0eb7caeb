package com.belnenex.billing;

// Automatically generated file. DO NOT MODIFY
public final class BuildConfig {
	public final static boolean DEBUG = Boolean.parseBoolean("true");
}
