/*
 * Runs a repeat statement, executing all of its child statements as many times as the
 * numberOfRepeats attribute says.
 */
package com.obbenex.smartrobot.sdk.scriptplayer.xml.nodeprocessor;

import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlNodeType;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayer;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayerException;

import org.w3c.dom.Node;

public class RepeatProcessor
{
	public static void processNode(XmlScriptPlayer.ExecutionSession session, Node node) throws XmlScriptPlayerException
	{
		if(!node.getNodeName().equals(XmlNodeType.REPEAT.nodeName))
			throw new XmlScriptPlayerException("'"+XmlNodeType.REPEAT.nodeName+"' node expected, but '"+node.getNodeName()+"'!");

		// The attribute must parse as a non-negative int: '3' runs the body three times, and
		// 'three' or '-1' is rejected.
		String numberOfRepeatsString = node.getAttributes().getNamedItem("numberOfRepeats").getNodeValue();
		int numberOfRepeats;
		try
		{
			numberOfRepeats = Integer.parseInt(numberOfRepeatsString);
		}
		catch(Exception e)
		{
			throw new XmlScriptPlayerException("The repeat counter should be digits! '"+numberOfRepeatsString+"'", e);
		}

		// Negative counts are rejected because zero has its own meaning below.
		if(numberOfRepeats < 0)
			throw new XmlScriptPlayerException("The repeat counter should be zero or positive integer! '"+numberOfRepeatsString+"'");
		
		//A counter of zero repeats endlessly
		for(int i=0; numberOfRepeats == 0 || i<numberOfRepeats; ++i)
			ExecutableNodeExecutor.processExecutableNodeList(session, node.getChildNodes());
	}
}
