/*
 * Dispatches script statement nodes to the processor for their node type, walking a sibling list
 * and skipping text nodes. Nested constructs such as if and repeat call back into these methods
 * for their bodies, so execution recurses down the document tree.
 */
package com.obbenex.smartrobot.sdk.scriptplayer.xml.nodeprocessor;

import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlNodeType;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayer;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayerException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExecutableNodeExecutor
{
	public static void processExecutableNodeList(XmlScriptPlayer.ExecutionSession session, NodeList executableNodeList) throws XmlScriptPlayerException
	{
		processExecutableNodeList(session, executableNodeList, 0);
	}
	
	/**
	 * Walks with getNextSibling from the start item rather than by index, so it covers every later
	 * sibling of that item; a startIndex past the end gives a null item and no iteration.
	 */
	public static void processExecutableNodeList(XmlScriptPlayer.ExecutionSession session, NodeList executableNodeList, int startIndex) throws XmlScriptPlayerException
	{
		for(Node node = executableNodeList.item(startIndex); node != null; node = node.getNextSibling())
		{
			if(node.getNodeName().equals("#text"))
				continue;

			processExecutableNode(session, node);
		}
	}

	public static void processExecutableNode(XmlScriptPlayer.ExecutionSession session, Node node) throws XmlScriptPlayerException
	{
		// Runs before every statement, including each pass through a loop body, so it is reached
		// between the steps of any loop.
		XmlScriptPlayer.checkIfThreadInterrupted();
		
		String nodeName = node.getNodeName();
		// Unknown names are rejected by this lookup with an exception; script and condition nodes
		// are known types but are not statements.
		XmlNodeType xmlNodeType = XmlNodeType.getXmlNodeTypeWithException(nodeName);
		switch(xmlNodeType)
		{
		case SCRIPT:
		case CONDITION:
			throw new XmlScriptPlayerException("The node is not executable node! '"+nodeName+"'");

		case EVALUATE:
			EvaluateProcessor.processNode(session, node);
			break;

		case SET_VARIABLE:
			SetVariableProcessor.processNode(session, node);
			break;

		case WAIT:
			WaitProcessor.processNode(session, node);
			break;

		case WAIT_UNTIL:
			WaitUntilProcessor.processNode(session, node);
			break;
			
		case REPEAT:
			RepeatProcessor.processNode(session, node);
			break;

		case REPEAT_UNTIL:
			RepeatUntilProcessor.processNode(session, node);
			break;

		case IF:
			IfProcessor.processNode(session, node);
			break;

		case STOP:
			StopProcessor.processNode(session, node);
			break;		
		}		
	}
}
