/*
 * Appends evaluate elements to a script under construction and returns the same builder, so calls
 * can be chained. Values are inserted verbatim, with no escaping, so callers must pass text that
 * is already valid inside an XML attribute.
 */
package com.obbenex.smartrobot.sdk.scriptplayer.xml.nodecreator;

public class EvaluateCreator {
	// builds evaluate nodes of the XML script
	public static StringBuilder createNodeOfConstantType(StringBuilder scriptBuilder, String constantValue) {
		scriptBuilder.append("<evaluate type=\"constant\" content=\""+ constantValue +"\" />");
		return scriptBuilder;
	}

	public static StringBuilder createNodeOfJavaMethodWithoutParameters(StringBuilder scriptBuilder, String javaMethodStatement) {
		return createNodeOfJavaMethodWithConstants(scriptBuilder, javaMethodStatement, null);
	}
	public static StringBuilder createNodeOfJavaMethodWithConstant(StringBuilder scriptBuilder, String javaMethodStatement, String constantParameter) {
		return createNodeOfJavaMethodWithConstants(scriptBuilder, javaMethodStatement, new String []{constantParameter});
	}
	/**
	 * Null and an empty array both produce a self-closing element. Example: statement "m" with
	 * parameters {"5"} appends <evaluate type="javaMethod" content="m"><evaluate type="constant"
	 * content="5" /></evaluate>. The nested constants keep the array's order, and
	 * EvaluateProcessor.evaluateChildNodes reads them back in that order.
	 */
	public static StringBuilder createNodeOfJavaMethodWithConstants(StringBuilder scriptBuilder, String javaMethodStatement, String [] constantParameters) {
		scriptBuilder.append("<evaluate type=\"javaMethod\" content=\"" + javaMethodStatement + "\"");

		if(constantParameters == null || constantParameters.length == 0)
			scriptBuilder.append(" />");
		else {
			scriptBuilder.append(">");
			
			for(String constantParameter : constantParameters)
				scriptBuilder.append("<evaluate type=\"constant\" content=\"" +constantParameter+ "\" />");

			scriptBuilder.append("</evaluate>");
		}
		
		return scriptBuilder;
	}
}
