/*
 * Logs a DOM tree at debug level one line at a time, recursing from element and document nodes
 * into their children. Attribute and text values are escaped with escapeXML before they are
 * logged.
 */
package com.obbenex.smartrobot.sdk.scriptplayer.xml.util;

import com.obbenex.smartrobot.utils.Logger;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlNodeHelper {

	private static final String LOG_TAG = XmlNodeHelper.class.getSimpleName();

	/**
	 * Each tag line is prefixed by indentDepth as a number rather than by spaces, so a root a
	 * whose only child is an empty element b logs 0 <a>, 1 <b>, 1 </b>, 0 </a>; node types not
	 * listed in the switch, such as comments, log nothing.
	 */
	public static void printNode(Node node, int indentDepth) {
		switch (node.getNodeType()) {
		case Node.ELEMENT_NODE:
		case Node.DOCUMENT_NODE:
			// Print the beginning of a tag
			StringBuilder nodeBuilder = new StringBuilder();
			nodeBuilder.append(new StringBuilder(String.valueOf(indentDepth)).append(" <").append(node.getNodeName())
					.toString());

			// A document node has no attributes and returns null here, which is why the map is
			// checked.
			NamedNodeMap attrs = node.getAttributes();

			// Print all the attributes of the tag
			if (attrs != null) {
				int len = attrs.getLength();
				for (int i = 0; i < len; i++) {
					Attr attr = (Attr) attrs.item(i);
					nodeBuilder.append(
							" " + attr.getNodeName() + "=\"" + XmlNodeHelper.escapeXML(attr.getNodeValue()) + "\"");
				}
			}
			nodeBuilder.append(">");

			Logger.d(LOG_TAG, nodeBuilder.toString());
			NodeList children = node.getChildNodes();
			int len = children.getLength();

			// Recursively display all the child nodes of this node
			for (int i = 0; i < len; i++) {
				XmlNodeHelper.printNode(children.item(i), indentDepth + 1);
			}

			// Print the ending of the tag
			Logger.d(LOG_TAG, new StringBuilder(String.valueOf(indentDepth)).append(" </").append(node.getNodeName())
					.append(">").toString());
			break;

		case Node.TEXT_NODE:
			// Text lines carry no depth prefix.
			Logger.d(LOG_TAG, XmlNodeHelper.escapeXML(node.getNodeValue()));
			break;

		case Node.ENTITY_REFERENCE_NODE:
			Logger.d(LOG_TAG, "&" + node.getNodeName() + ";");
			break;

		case Node.CDATA_SECTION_NODE:
			Logger.d(LOG_TAG, "<![CDATA[" + node.getNodeValue() + "]]>");
			break;

		case Node.PROCESSING_INSTRUCTION_NODE:
			// A processing instruction is logged as up to three separate lines: the opening with
			// its target, the data if it is non-empty, then the closing.
			Logger.d(LOG_TAG, "<?" + node.getNodeName());
			String data = node.getNodeValue();
			if (data != null && data.length() > 0) {
				Logger.d(LOG_TAG, " " + data);
			}
			Logger.d(LOG_TAG, "?>");
			break;
		}
	}

	/**
	 * Escapes the five XML special characters; null gives an empty string. E.g. a<b & "c" becomes
	 * a&lt;b &amp; &quot;c&quot;.
	 */
	static String escapeXML(String s) {
		StringBuffer str = new StringBuffer();
		int len = (s != null) ? s.length() : 0;

		for (int i = 0; i < len; i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '<':
				str.append("&lt;");
				break;
			case '>':
				str.append("&gt;");
				break;
			case '&':
				str.append("&amp;");
				break;
			case '"':
				str.append("&quot;");
				break;
			case '\'':
				str.append("&apos;");
				break;
			default:
				str.append(ch);
			}
		}

		return str.toString();
	}
}
