package com.obbenex.smartrobot.sdk.scriptplayer.xml;

/**
 * Runtime Exception, which does not have to be handled by developers.
 *
 */
public class XmlScriptPlayerStopLogicException extends RuntimeException {
	/**
	 * Unchecked. The execution thread catches it as the normal end of the script.
	 */
	private static final long serialVersionUID = 1L;

}
