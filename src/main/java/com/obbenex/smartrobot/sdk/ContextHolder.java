/*
 * Holds one process-wide Context in a static field; setGlobalContext must be called before
 * getGlobalContext, which otherwise throws.
 */
package com.obbenex.smartrobot.sdk;

import android.content.Context;

public class ContextHolder {
	private static Context context = null;
	
	/**
	 * SmartRobotActivity.getGlobalContext() 호출 이전에 반드시 호출되어야 함.
	 */
	public static void setGlobalContext(Context context) {
		ContextHolder.context = context;
	}
	
	public static Context getGlobalContext() {
		if(context == null) {
			// A context that was never set, or was set to null, fails here instead of later in a
			// caller.
			throw new IllegalStateException("The context should be set prior to calling this method!");
		}
		
		return context;
	}
}
