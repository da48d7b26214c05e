/*
 * Turns one script line of the form "<delay> <target>.<method>(<args>)" into a ScriptTask holding
 * the target object, a reflected public method, the converted arguments and an absolute start
 * time. Each call returns that start time, which the caller passes back as startTime for the next
 * line, so delays add up: "2000 a.m()", "0 a.n()", "3000 a.m()" start at 2000, 2000 and 5000.
 * Blank lines and lines starting with "//" create no task and return startTime unchanged. The
 * target is looked up by name in the targets map, and the method must match by name, argument
 * count and convertible argument types.
 */
package com.obbenex.smartrobot.sdk.scriptplayer;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.MatchResult;

class ScriptLineInterpreter {
	private static final String COMMENT_PREFIX = "//";

	static class ScriptTask {
		long startTime;
		Object targetInstance;
		Method targetMethod;
		Object[] parameters;
	}

	/**
	 * Create script task
	 * 
	 * @param taskListToFilledIn Task list to be filled in
	 * @param startTime Previous task's start time
	 * @param lineNumber Line number to be indicated when exception occurs
	 * @param line String of a line
	 * @param targets All targets to be called
	 * 
	 * @return task time in milliseconds
	 */
	static long interpretLineAndCreateTask(List<ScriptTask> taskListToFilledIn, long startTime,
			int lineNumber, String line, Map<String, Object> targets) throws ScriptPlayerException {
		long taskTime = startTime;
		String trimmedLine = line.trim();
		if (!trimmedLine.equals("") && !trimmedLine.startsWith(COMMENT_PREFIX)) {
			Scanner scanner = new Scanner(trimmedLine);
			String regTimeInterval = "(\\d+)";
			String regTargetName = "(\\w+)";
			String regMethodName = "(\\w+)";
			// Arguments end at the first ')' and are later split on every ',', so a quoted string
			// argument can contain neither.
			String regParameters = "[^\\)]*";
			scanner.findInLine("^"+regTimeInterval+"\\s+"+regTargetName+"\\."
					+regMethodName+"\\(("+regParameters+")\\)\\s*$");
			
			MatchResult matchResult;
			try {
				// match() throws IllegalStateException when findInLine found nothing, so a
				// malformed line fails here with its line number.
				matchResult = scanner.match();
			} catch (IllegalStateException e) {
				throw new ScriptPlayerException("Failed to interpret \'"+trimmedLine+"\'", lineNumber, e);
			}
			
			// The delay pattern takes digits only, so a negative delay already fails the match.
			int timeIntervalInMilliseconds = Integer.parseInt(matchResult.group(1));
			String targetName = matchResult.group(2);
			String methodName = matchResult.group(3);
			// An empty list "()" leaves group 4 empty, which splits to one empty string and then
			// becomes zero arguments.
			String[] parameters = extractParameters(matchResult.group(4).trim().split(","));
			
			taskTime = createTask(taskListToFilledIn, startTime, timeIntervalInMilliseconds, targetName, methodName,
					parameters, targets);
		}
		
		return taskTime;
	}

	private static long createTask(List<ScriptTask> taskListToFilledIn, long previousStartTime,
			int timeIntervalInMilliseconds, String targetName, String methodName,
			String[] parameters, Map<String, Object> targets) throws ScriptPlayerException {
		Object targetInstance = targets.get(targetName);
		if (targetInstance == null) {
			throw new ScriptPlayerException("The target \'"+targetName+"\' is not existing or null!");
		}
		Method targetMethod = null;
		
		// Find a matching method
		Object[] convertedParameters = null;
		// getMethods lists public methods, inherited ones included, in no fixed order, so when two
		// overloads both accept the arguments either may be picked.
		Method[] methods = targetInstance.getClass().getMethods();
		for (Method method : methods) {
			if (method.getName().equals(methodName)) {
				Class<?>[] parameterTypes = method.getParameterTypes();
				if (parameterTypes.length == parameters.length) {
					// convertedParameters stays null here, which Method.invoke accepts for a
					// method without parameters.
					if (parameterTypes.length == 0) {
						targetMethod = method;
						break;
					} else {
						// Try to convert parameters
						try {
							boolean isFoundMethod = true;
							convertedParameters = new Object[parameterTypes.length];
							for (int i=0; i<parameterTypes.length; i++) {
								Class<?> parameterType = parameterTypes[i];
								String parameter = parameters[i];
								
								// Only primitive int, primitive float and String parameters are
								// supported; any other type, or an unquoted String argument,
								// rejects this overload.
								if (parameterType.getName().equals("int")) {
									convertedParameters[i] = Integer.parseInt(parameter);
								} else if (parameterType.getName().equals("float")) {
									convertedParameters[i] = Float.parseFloat(parameter);
								} else if (parameterType.equals(String.class)) {
									if (isStringParameter(parameter)) {
										// Strips the quotes: 'hi' becomes hi.
										convertedParameters[i] = parameter.substring(1, parameter.length()-1);
									} else {
										isFoundMethod = false;
										break;
									}
								} else {
									isFoundMethod = false;
									break;
								}
							}
							
							if (isFoundMethod) {
								targetMethod = method;
							}
						} catch (NumberFormatException e) {
							// An argument such as "1.5" for an int makes this overload fail, and
							// the search moves on to the next method.
							continue;
						}
						
						if (targetMethod != null) {
							break;
						}
					}
				}
			}
		}
		
		if (targetMethod == null) {
			throw new ScriptPlayerException("No matching method in \'"+targetName+"."+
					methodName+"("+concatenateParameters(parameters)+")\'!");
		}
		
		ScriptTask task = new ScriptTask();
		task.startTime = timeIntervalInMilliseconds + previousStartTime;
		task.targetInstance = targetInstance;
		task.targetMethod = targetMethod;
		task.parameters = convertedParameters;
		taskListToFilledIn.add(task);
		
		return task.startTime;
	}

	private static String concatenateParameters(String[] parameters) {
		String result = "";
		for (String parameter : parameters) {
			if (!"".equals(result)) {
				result += ",";
			}
			
			result += parameter;
		}
		
		return result;
	}

	private static String[] extractParameters(String[] parameters) {
		if (parameters.length == 1 && parameters[0].trim().equals("")) {
			// There is no parameter
			parameters = new String[0];
		} else {
			// Trim space, tab... of each parameter
			for (int i=0; i<parameters.length; i++) {
				parameters[i] = parameters[i].trim();
			}
		}
		
		return parameters;
	}

	private static boolean isStringParameter(String parameter) {
		return parameter.startsWith("\'") && parameter.endsWith("\'");
	}
	
	private ScriptLineInterpreter() {
	}
}
