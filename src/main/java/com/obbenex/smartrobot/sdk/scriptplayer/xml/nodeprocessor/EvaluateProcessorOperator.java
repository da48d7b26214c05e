/*
 * Evaluates an arithmetic or comparison operator named by the node's content over the string
 * results of its child nodes. The name is looked up in the operator table, the child count is
 * checked against that operator's operand count, and each child result is parsed as a double.
 * Comparisons yield 'true' or 'false'. Arithmetic results are formatted so that whole numbers
 * print without a fractional part.
 */
package com.obbenex.smartrobot.sdk.scriptplayer.xml.nodeprocessor;

import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayer;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayerException;

import java.util.Vector;

import org.w3c.dom.Node;

public class EvaluateProcessorOperator
{
	/**
	 * Each constant pairs the name used in scripts with the number of child evaluate nodes it
	 * takes.
	 */
	enum OperatorType
	{
		LESS_THAN("lessThan", 2),
		GREATER_THAN("greaterThan", 2),
		EQUAL_TO("equalTo", 2),
		LESS_THAN_OR_EQUAL_TO("lessThanOrEqualTo", 2),
		GREATER_THAN_OR_EQUAL_TO("greaterThanOrEqualTo", 2),
		ADD("add", 2),
		SUBTRACT("subtract", 2),
		MULTIPLY("multiply", 2),
		DIVIDE("divide", 2),
		MODULUS("modulus", 2),
		ROUND("round", 1);

		final String typeName;
		final int numberOfOperands;
		OperatorType(String typeName, int numberOfOperands)
		{
			this.typeName = typeName;
			this.numberOfOperands = numberOfOperands;
		}
		
		/**
		 * Linear, case-sensitive search by script name; an unknown name gives null, which the
		 * caller turns into an exception.
		 */
		public static OperatorType getOperatorType(String typeName)
		{
			for(OperatorType type : OperatorType.values())
			{
				if(type.typeName.equals(typeName))
					return type;
			}
			
			return null;		
		}
	};
	
	public static String processOperatorType(XmlScriptPlayer.ExecutionSession session, Node node, String content) throws XmlScriptPlayerException
	{
		Vector<String> evaluationResultsOfChildren = EvaluateProcessor.evaluateChildNodes(session, node);
		
		OperatorType operatorType = OperatorType.getOperatorType(content);
		if(operatorType == null)
			throw new XmlScriptPlayerException("Undefined operator! '"+content+"'");

		if(evaluationResultsOfChildren.size() != operatorType.numberOfOperands)
			throw new XmlScriptPlayerException("Operator '"+content+"' needs "+operatorType.numberOfOperands+" child evaluate node(s)!");
		
		Double operands[] = new Double[operatorType.numberOfOperands];
		for(int i=0; i<operatorType.numberOfOperands; ++i)
			operands[i] = Double.parseDouble(evaluationResultsOfChildren.get(i));
		
		try
		{
			switch(operatorType)
			{
			case LESS_THAN:
				return Boolean.toString((operands[0] < operands[1]));
			
			case GREATER_THAN:
				return Boolean.toString((operands[0] > operands[1]));

			case EQUAL_TO:
				// doubleValue() is needed here because == on two Double objects compares
				// references, while the other comparisons unbox automatically.
				return Boolean.toString(operands[0].doubleValue() == operands[1].doubleValue());

			case LESS_THAN_OR_EQUAL_TO:
				return Boolean.toString(operands[0] <= operands[1]);

			case GREATER_THAN_OR_EQUAL_TO:
				return Boolean.toString(operands[0] >= operands[1]);

			case ADD:
				return removeTrailingPrecisionsIfInteger(operands[0] + operands[1]);

			case SUBTRACT:
				return removeTrailingPrecisionsIfInteger(operands[0] - operands[1]);
				
			case MULTIPLY:
				return removeTrailingPrecisionsIfInteger(operands[0] * operands[1]);

			case DIVIDE:
				//Up to two decimal points
				long temp = (long)((operands[0] / operands[1]) * 100);
				double div = temp;
				return removeTrailingPrecisionsIfInteger(div / 100);

			case MODULUS:
				return removeTrailingPrecisionsIfInteger(operands[0] % operands[1]);

			case ROUND:
				// Math.round on a double returns a long and rounds halves up: 2.5 gives 3 and -2.5
				// gives -2.
				return removeTrailingPrecisionsIfInteger(Math.round(operands[0]));
			}
		}
		catch(Exception e)
		{
			throw new XmlScriptPlayerException("Failed to cast the operands!", e);
		}
		
		// Reached only for an operator constant that has no case in the switch above, since every
		// case returns.
		throw new XmlScriptPlayerException("Operation logic for '"+operatorType.typeName+"' is not implemented!");		
	}
	
	/**
	 * Casting to long and comparing detects whole values: 6.0 prints as '6' while 2.5 prints as
	 * '2.5'.
	 */
	private static String removeTrailingPrecisionsIfInteger(double value)
	{
		if((long)value == value)
			return Long.toString((long)value);
		else
			return Double.toString(value);
	}
}
