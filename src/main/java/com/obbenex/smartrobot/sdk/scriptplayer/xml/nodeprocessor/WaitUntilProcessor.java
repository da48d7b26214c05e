/*
 * Blocks the script thread until the first non-text child of a wait-until node evaluates to true
 * through ConditionNodeProcessor, re-checking every 100 ms. The session is passed unchanged to
 * each evaluation.
 */
package com.obbenex.smartrobot.sdk.scriptplayer.xml.nodeprocessor;

import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlNodeType;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayer;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayerException;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayerThreadInterruptedException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WaitUntilProcessor {

	private static final long TIME_INTERVAL_FOR_CONDITION_CHECKING_IN_MILLISECONDS = 100;

	public static void processNode(final XmlScriptPlayer.ExecutionSession session, final Node node)
			throws XmlScriptPlayerException {

		if (!node.getNodeName().equals(XmlNodeType.WAIT_UNTIL.nodeName)) {
			throw new XmlScriptPlayerException("'" + XmlNodeType.WAIT_UNTIL.nodeName + "' node expected, but '"
					+ node.getNodeName() + "'!");

		}

		NodeList childNodes = node.getChildNodes();
		Node conditionNode = null;
		// Only nodes named #text are skipped, so whitespace between tags is ignored and the first
		// other child is taken as the condition.
		for (int conditionNodeIndex = 0; conditionNodeIndex < childNodes.getLength(); conditionNodeIndex++) {
			if (!childNodes.item(conditionNodeIndex).getNodeName().equals("#text")) {
				conditionNode = childNodes.item(conditionNodeIndex);
				break;
			}
		}

		if (conditionNode == null) {
			throw new XmlScriptPlayerException("Condition node should be the first child node!");
		}

		// The condition is evaluated before any sleep, so one that is already true returns without
		// delay; otherwise the loop runs until it is true or the thread is interrupted.
		while (!ConditionNodeProcessor.processNode(session, conditionNode)) {
			try {
				Thread.sleep(TIME_INTERVAL_FOR_CONDITION_CHECKING_IN_MILLISECONDS);
			}
			catch (InterruptedException e) {
				throw new XmlScriptPlayerThreadInterruptedException(WaitUntilProcessor.class.getSimpleName());
			}
		}
	}
}
