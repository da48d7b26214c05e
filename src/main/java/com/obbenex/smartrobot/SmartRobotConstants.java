/*
 * Shared string constants: an intent category, a package name prefix and intent action names.
 */
package com.obbenex.smartrobot;

public class SmartRobotConstants {

	public static final String CATEGORY_FOR_SMART_ROBOT_CONTENT_APP = "android.intent.category.SKT_SMARTROBOT_APP";
	public static final String DEVICE_PACKAGE_PREFIX = "com.obbenex.smartrobot.deviceproduct.";
	public static final String LAUNCHER_SERVICE_ACTION = "com.obbenex.smartrobot.launcher.action.SERVICE";
	/**
	 * Points to the service action string, so both names resolve to the same value.
	 */
	public static final String LAUNCHER_STARTUP_ACTION = LAUNCHER_SERVICE_ACTION;

}
