/*
 * Carries script player failures. Extending XmlScriptPlayerException lets one catch clause handle
 * errors from both players, and one constructor passes on the number of a line that failed to
 * parse.
 */
package com.obbenex.smartrobot.sdk.scriptplayer;

import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayerException;

public class ScriptPlayerException extends XmlScriptPlayerException {
	private static final long serialVersionUID = 1L;

	public ScriptPlayerException(String detailedMessage) {
		super(detailedMessage);
	}
	
	ScriptPlayerException(Throwable throwable) {
		super(throwable);
	}
	
	ScriptPlayerException(String message, Throwable throwable) {
		super(message, throwable);
	}
	
	ScriptPlayerException(String detailedMessage, int lineNumber, Throwable throwable) {
		super(detailedMessage, lineNumber, throwable);
	}
}
