/*
 * Runs an if statement. It scans the node's children for a condition, a thenDo and an optional
 * elseDo, requiring them in that order. It then evaluates the condition and executes the children
 * of the chosen branch.
 */
package com.obbenex.smartrobot.sdk.scriptplayer.xml.nodeprocessor;

import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlNodeType;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayer;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayerException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IfProcessor
{
	public static void processNode(XmlScriptPlayer.ExecutionSession session, Node node) throws XmlScriptPlayerException
	{
		if(!node.getNodeName().equals(XmlNodeType.IF.nodeName))
			throw new XmlScriptPlayerException("'"+XmlNodeType.IF.nodeName+"' node expected, but '"+node.getNodeName()+"'!");

		NodeList childNodes = node.getChildNodes();

		Node conditionNode = null;
		Node thenDoNode = null;
		Node elseDoNode = null;
		// If a child kind appears more than once, the last occurrence is kept; children with other
		// names are ignored.
		for(Node childNode = childNodes.item(0); childNode != null; childNode = childNode.getNextSibling())
		{
			if(childNode.getNodeName().equals("#text"))
				continue;

			if(childNode.getNodeName().equals(XmlNodeType.CONDITION.nodeName))
				conditionNode = childNode;

			else if(childNode.getNodeName().equals(THEN_DO_NODE_NAME))
			{
				// Order is checked as children are met, so a thenDo placed before the condition
				// fails even if a condition follows.
				if(conditionNode == null)
					throw new XmlScriptPlayerException("Condition node should be prior to 'thenDo' node!");
				else
					thenDoNode = childNode;
			}

			else if(childNode.getNodeName().equals(ELSE_DO_NODE_NAME))
			{
				if(conditionNode == null || thenDoNode == null)
					throw new XmlScriptPlayerException("Condition node and 'thenDo' node should be prior to 'elseDo' node!");
				else
					elseDoNode = childNode;
			}
		}

		// elseDo is optional; without it a false condition does nothing.
		if(conditionNode == null || thenDoNode == null)
			throw new XmlScriptPlayerException("If node should have one condition node and one 'thenDo' node!");

		if(ConditionNodeProcessor.processNode(session, conditionNode))
			ExecutableNodeExecutor.processExecutableNodeList(session, thenDoNode.getChildNodes());
		else
		{
			if(elseDoNode != null)
				ExecutableNodeExecutor.processExecutableNodeList(session, elseDoNode.getChildNodes());
		}
	}
	
	/**
	 * Child names for the two branches; the condition's name comes from XmlNodeType instead.
	 */
	private static final String THEN_DO_NODE_NAME = "thenDo";
	private static final String ELSE_DO_NODE_NAME = "elseDo";
}
