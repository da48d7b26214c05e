/*
 * Runs a setVariable statement: it evaluates the node's children and stores the first result as a
 * string in the session variables under the name in the variableName attribute.
 */
package com.obbenex.smartrobot.sdk.scriptplayer.xml.nodeprocessor;

import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlNodeType;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayer;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayerException;

import org.w3c.dom.Node;

public class SetVariableProcessor
{
	public static void processNode(XmlScriptPlayer.ExecutionSession session, Node node) throws XmlScriptPlayerException
	{
		if(!node.getNodeName().equals(XmlNodeType.SET_VARIABLE.nodeName))
			throw new XmlScriptPlayerException("'" + XmlNodeType.SET_VARIABLE.nodeName + "' node expected, but '" + node.getNodeName() + "'!");
		
		String variableName = node.getAttributes().getNamedItem("variableName").getNodeValue();

		// Only the first child's result is stored, and any further results are ignored.
		String value = EvaluateProcessor.evaluateChildNodes(session, node).get(0);

		session.variables.put(variableName, value);

	}
}
