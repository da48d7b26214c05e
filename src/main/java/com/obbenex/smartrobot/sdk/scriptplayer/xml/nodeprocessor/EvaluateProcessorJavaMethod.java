/*
 * Evaluates an expression of the form target.method by calling a public method on a Java object
 * registered in the session under the target name. Child nodes are evaluated first, and each
 * string result becomes one call argument, converted to int, float, boolean or String as the
 * method's declared parameter types require. The first public method whose name, parameter count
 * and conversions all match is invoked. Its return value comes back as a string, or as an empty
 * string when it returns null.
 */
package com.obbenex.smartrobot.sdk.scriptplayer.xml.nodeprocessor;

import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayer;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayerException;

import java.lang.reflect.Method;
import java.util.Vector;

import org.w3c.dom.Node;

public class EvaluateProcessorJavaMethod
{
	public static String processJavaMethodType(XmlScriptPlayer.ExecutionSession session, Node node, String content) throws XmlScriptPlayerException
	{
		//Ensure that the content is in the right form of <InstanceName.MethodName>
		String patternForJavaMethodContent = "[a-zA-Z_](\\w)*\\.[a-zA-Z_](\\w)*";
		// The whole string must match, so exactly one dot separates two identifiers: 'robot.move'
		// passes while 'robot.arm.move' or 'move' fails, which guarantees the split below yields
		// exactly two parts.
		if(!content.matches(patternForJavaMethodContent))
			throw new XmlScriptPlayerException("The content for '"+ EvaluateProcessor.EvaluateType.JAVA_METHOD.typeName +"' is not valid form! '" + content+"'");
		
		// Each child result is one argument, so a method is only a candidate if its parameter
		// count equals the number of children.
		Vector<String> evaluationResultsOfChildren = EvaluateProcessor.evaluateChildNodes(session, node);

		String[] targetAndMethodName = content.split("\\.");
		String targetName = targetAndMethodName[0];
		String methodName = targetAndMethodName[1];
		
		//Get the target instance to find a method
		Object targetInstance = session.javaMethodInstances.get(targetName);
		if(targetInstance == null)
			throw new XmlScriptPlayerException("The target '" + targetName + "' is not existing or null!");
		
		Method targetMethod = null;

		// Shared across candidate methods: a rejected candidate may leave converted values here,
		// but a match fills every slot because its parameter count equals the array length.
		Object[] javaMethodParams = new Object[evaluationResultsOfChildren.size()]; 

		//Get all methods from the target and findout right method
		Method[] methods = targetInstance.getClass().getMethods();
		for(Method method : methods)
		{
			if(method.getName().equals(methodName))
			{
				boolean isTargetMethodFound = false;
				Class<?>[] paramTypes = method.getParameterTypes();
				if(paramTypes.length == evaluationResultsOfChildren.size())
				{
					if(paramTypes.length == 0)
						isTargetMethodFound = true;
					else
					{
						//Check if every parameter is convertible or not
						isTargetMethodFound = true;
						for(int i=0; isTargetMethodFound && i<paramTypes.length; ++i)
						{
							Class<?> paramType = paramTypes[i];
							// A null result means this argument cannot be converted, e.g. 'abc'
							// for an int parameter, which ends the loop and rejects this overload.
							javaMethodParams[i] = convertJavaMethodParameter(evaluationResultsOfChildren.get(i), paramType);
							if(javaMethodParams[i] != null)
								isTargetMethodFound = true;
							else
								isTargetMethodFound = false;
						}
					}
				}

				if(isTargetMethodFound)
				{
					targetMethod = method;
					break;
				}
			}
		}
		
		if(targetMethod == null)
			throw new XmlScriptPlayerException("No matching method in '" + content + "'!");
	
		//Run the method
		try
		{
			//Call the Java user method
			Object returnValue = targetMethod.invoke(targetInstance, javaMethodParams);

			if(returnValue == null)
				return "";
			else
				return returnValue.toString();
		}
		catch(Exception e)
		{
			StringBuilder builder = null;
			for(Object param : javaMethodParams)
			{
				if(builder == null)
					builder = new StringBuilder();
				else
					builder.append(",");

				builder.append(param.toString());
			}

			throw new XmlScriptPlayerException("Failed to run a java method '"
					+ content + "(" + (builder == null ? "" : builder.toString()) + ")'!", e);
		}
	}

	/**
	 * Maps one argument string to a boxed value of the parameter type. Only int, float, boolean
	 * and String are handled; any other type or a parse failure gives null. Boolean.parseBoolean
	 * never fails, so any text converts for a boolean parameter, and only 'true' in any case gives
	 * true.
	 */
	private static Object convertJavaMethodParameter(String parameterValue, Class<?> paramType)
	{
		try
		{		
			if(paramType.getName().equals("int"))
				return Integer.parseInt(parameterValue);
			else if(paramType.getName().equals("float"))
				return Float.parseFloat(parameterValue);
			else if(paramType.getName().equals("boolean"))
				return Boolean.parseBoolean(parameterValue);
			else if(paramType.equals(String.class))
				return parameterValue;
		}
		catch(Exception e)
		{
			//Ignore errors
		}

		return null;
	}
}
