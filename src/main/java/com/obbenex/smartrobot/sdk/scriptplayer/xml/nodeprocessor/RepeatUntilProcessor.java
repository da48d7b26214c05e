/*
 * Runs a repeat-until loop. The first non-text child is taken as the condition, and the siblings
 * after it are executed again and again while the condition evaluates to false.
 */
package com.obbenex.smartrobot.sdk.scriptplayer.xml.nodeprocessor;

import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlNodeType;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayer;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayerException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RepeatUntilProcessor
{
	public static void processNode(XmlScriptPlayer.ExecutionSession session, Node node) throws XmlScriptPlayerException
	{
		if(!node.getNodeName().equals(XmlNodeType.REPEAT_UNTIL.nodeName))
			throw new XmlScriptPlayerException("'"+XmlNodeType.REPEAT_UNTIL.nodeName+"' node expected, but '"+node.getNodeName()+"'!");

		NodeList childNodes = node.getChildNodes();
		Node conditionNode = null;
		
		// i is kept after the search so that the body starts at the node right after the
		// condition.
		int i=0;
		for(i=0; i<childNodes.getLength(); ++i)
		{
			if(!childNodes.item(i).getNodeName().equals("#text"))
			{
				conditionNode = childNodes.item(i);
				break;
			}
		}

		if(conditionNode == null)
			throw new XmlScriptPlayerException("Condition node should be the first child node!");

		// The condition is tested before each pass, so a condition that is already true runs the
		// body zero times.
		while(!ConditionNodeProcessor.processNode(session, conditionNode))
			ExecutableNodeExecutor.processExecutableNodeList(session, childNodes, i+1);
	}
}
