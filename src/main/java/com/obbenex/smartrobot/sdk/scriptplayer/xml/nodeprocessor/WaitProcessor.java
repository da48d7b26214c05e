/*
 * Pauses the calling script thread for the number of milliseconds in a wait node's time attribute,
 * after checking the node name. Parse failures and interrupts both surface as
 * XmlScriptPlayerException types.
 */
package com.obbenex.smartrobot.sdk.scriptplayer.xml.nodeprocessor;

import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlNodeType;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayer;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayerException;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayerThreadInterruptedException;

import org.w3c.dom.Node;

public class WaitProcessor {

	public static void processNode(final XmlScriptPlayer.ExecutionSession session, Node node)
			throws XmlScriptPlayerException {

		if (!node.getNodeName().equals(XmlNodeType.WAIT.nodeName)) {
			throw new XmlScriptPlayerException("'" + XmlNodeType.WAIT.nodeName + "' node expected, but '"
					+ node.getNodeName() + "'!");
		}

		String timeString = node.getAttributes().getNamedItem("time").getNodeValue();

		long timeInMilliseconds;
		try {
			// Any text Long.parseLong rejects, such as 1.5 or 2s, is rethrown with the original
			// exception as its cause.
			timeInMilliseconds = Long.parseLong(timeString);
		}
		catch (Exception e) {
			throw new XmlScriptPlayerException("'time' should be digits! '" + timeString + "'", e);
		}

		// A time of 0 returns at once without calling sleep.
		if (timeInMilliseconds != 0) {

			try {
				Thread.sleep(timeInMilliseconds);
			}
			catch (InterruptedException e) {
				throw new XmlScriptPlayerThreadInterruptedException(WaitProcessor.class.getSimpleName());
			}
		}
	}
}
