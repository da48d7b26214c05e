/*
 * Maps the element names used in XML scripts to node types and back. Lookup scans every constant
 * and needs an exact, case-sensitive match. For an unknown name, getXmlNodeType logs an error and
 * returns null. getXmlNodeTypeWithException turns that null into a checked exception, so its
 * callers never receive null.
 */
package com.obbenex.smartrobot.sdk.scriptplayer.xml;

import com.obbenex.smartrobot.utils.Logger;

public enum XmlNodeType {
	SCRIPT			("script"),          // root node
	CONDITION		("condition"),
	
	EVALUATE		("evaluate"),      // evaluates a constant, variable, java method or operator
	SET_VARIABLE	("setVariable"),   // set variable

	WAIT			("wait"),          // wait node
	WAIT_UNTIL		("waitUntil"),
	REPEAT			("repeat"),        // repeat node
	REPEAT_UNTIL	("repeatUntil"),
	IF				("if"),
	STOP			("stop");
	
	
	public final String nodeName;
	
	
	XmlNodeType(String nodeName) {
		this.nodeName = nodeName;
	}
	
	public static XmlNodeType getXmlNodeType(String nodeName) {
		for(XmlNodeType xmlNodeType : XmlNodeType.values())
			if(xmlNodeType.nodeName.equals(nodeName)) return xmlNodeType;

		Logger.e(XmlNodeType.class.getSimpleName(), "getXmlNodeType() Undefined XML node! '"+nodeName+"'");
		return null;
	}
	
	/**
	 * The caller gets a non-null type or an exception. The error has already been logged by
	 * getXmlNodeType before the throw.
	 */
	public static XmlNodeType getXmlNodeTypeWithException(String nodeName) throws XmlScriptPlayerException {
		XmlNodeType xmlNodeType = getXmlNodeType(nodeName);
		
		if(xmlNodeType == null) {
			throw new XmlScriptPlayerException("Undefined XML node! "+nodeName);
		}
		
		return xmlNodeType;
	}
	
}
