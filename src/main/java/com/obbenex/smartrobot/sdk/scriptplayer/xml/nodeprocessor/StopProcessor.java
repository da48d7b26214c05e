/*
 * Handles a stop statement, which ends script execution by throwing a dedicated exception that
 * unwinds through every enclosing processor, loops included.
 */
package com.obbenex.smartrobot.sdk.scriptplayer.xml.nodeprocessor;

import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlNodeType;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayer;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayerException;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayerStopLogicException;

import org.w3c.dom.Node;

public class StopProcessor
{
	public static void processNode(XmlScriptPlayer.ExecutionSession session, Node node) throws XmlScriptPlayerException
	{
		if(!node.getNodeName().equals(XmlNodeType.STOP.nodeName))
			throw new XmlScriptPlayerException("'"+XmlNodeType.STOP.nodeName+"' node expected, but '"+node.getNodeName()+"'!");

		String typeString = node.getAttributes().getNamedItem("type").getNodeValue();
		// Only the type 'all' is accepted; any other value is a script error and not a stop.
		if(!typeString.equals("all"))
			throw new XmlScriptPlayerException("Undefined stop type! '" + typeString + "'");

		//Stopping the whole script is signalled by throwing an exception
		throw new XmlScriptPlayerStopLogicException();
	}
}
