package com.obbenex.smartrobot.sdk.scriptplayer.xml;

/**
 * Checked Exception. If the script player is in the middle of script execution.<br>
 * This means it cannot run another script now.
 *
 */
public class XmlScriptPlayerNotReadyException extends XmlScriptPlayerException {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Thrown when a run is requested while another run is still PLAYING.
	 */
	public XmlScriptPlayerNotReadyException() {
		super("Xml script player is currently not in ready status!");
	}

}
