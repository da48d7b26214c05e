/*
 * Reduces a condition element to a boolean. It evaluates the child elements in document order and
 * combines them with "and" (the default) or "or", stopping at the first result that decides the
 * outcome. It then optionally negates that outcome. Evaluate children are run through
 * EvaluateProcessor and their string results are read as booleans. Nested condition children
 * recurse back into processNode.
 */
package com.obbenex.smartrobot.sdk.scriptplayer.xml.nodeprocessor;

import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlNodeType;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayer;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayerException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ConditionNodeProcessor {
  private enum LogicalOperator {
    AND,
    OR
  }

  //for nested condition, recursive method
  public static boolean processNode(XmlScriptPlayer.ExecutionSession session, Node node) throws XmlScriptPlayerException {
    // initialize
    boolean conditionResult = false;

    // check node type
    XmlNodeType xmlNodeType = XmlNodeType.getXmlNodeTypeWithException(node.getNodeName());
    // getXmlNodeTypeWithException already throws for unknown names, so this only rejects known
    // node types other than condition.
    if (xmlNodeType != XmlNodeType.CONDITION)
      throw new XmlScriptPlayerException("Condition node is expected here, but '" + xmlNodeType.nodeName + "'!");

    // initialize values
    NamedNodeMap attrs = node.getAttributes();

    LogicalOperator logicalOperator = LogicalOperator.AND;

    // The attribute is optional. Only the exact lowercase values "and" and "or" are accepted, and
    // any other value stops the script with an exception.
    if (attrs.getNamedItem("logicalOperator") != null) {
      String logicalOperatorString = attrs.getNamedItem("logicalOperator").getNodeValue();
      if (logicalOperatorString.equals("and"))
        logicalOperator = LogicalOperator.AND;
      else if (logicalOperatorString.equals("or"))
        logicalOperator = LogicalOperator.OR;
      else
        throw new XmlScriptPlayerException("Undefined logical operator! '" + logicalOperatorString + "'");
    }

    boolean negateResult = false;

    if (attrs.getNamedItem("negateResult") != null) {
      String negateResultString = attrs.getNamedItem("negateResult").getNodeValue();
      try {
        // Boolean.parseBoolean yields true only for "true" in any letter case. Any other text,
        // such as "yes", means no negation.
        negateResult = Boolean.parseBoolean(negateResultString);
      } catch (Exception e) {
        throw new XmlScriptPlayerException("'negateResult' should be boolean! '" + negateResultString + "'", e);
      }
    }

    // evaluate results of child nodes
    boolean isAllAnd = (logicalOperator == LogicalOperator.AND);
    // Whitespace text nodes are skipped. Any other non-element node, such as a comment, reaches
    // evaluateChildNode. There it fails the node-type lookup and throws.
    Node childNode = node.getChildNodes().item(0);
    while (childNode != null) {
      if (!(childNode.getNodeName().equals("#text"))) {
        boolean evaluateResult = evaluateChildNode(session, childNode);

        // Both early returns simply yield negateResult. Example: "and" over children true, false
        // returns at the second child, giving false, or true when negated. Children after the
        // deciding one are never evaluated.
        if (isAllAnd && !evaluateResult)
          return !negateResult ? false : true; // a false operand of 'and' already determines the result

        else if (!isAllAnd && evaluateResult)
          return !negateResult ? true : false; // a true operand of 'or' already determines the result
      }
      
      childNode = childNode.getNextSibling();
    }

    // return final condition!
    if (negateResult) conditionResult = !isAllAnd;
    else conditionResult = isAllAnd;	// and연산 - true(andAll = true), or연산 - false(andAll = false)

    // Reached only when no child decided the outcome. Example: an empty or all-true "and" gives
    // true, while an empty or all-false "or" gives false. Negation flips either result.
    return conditionResult;
  }

  private static boolean evaluateChildNode(XmlScriptPlayer.ExecutionSession session, Node childNode) throws
      XmlScriptPlayerException {
    boolean evaluateResult;
    XmlNodeType childXmlNodeType = XmlNodeType.getXmlNodeTypeWithException(childNode.getNodeName());
    if (childXmlNodeType == XmlNodeType.EVALUATE) {
      // process the node
      String evaluationResultString = EvaluateProcessor.processNode(session, childNode);
      // string의 값을 parsing 하여 true, false로 return

      // check and get the result of the evaluation
      try {
        // Only the text "true", in any letter case, counts as true. Every other evaluation result,
        // including an empty string, counts as false.
        evaluateResult = Boolean.parseBoolean(evaluationResultString);
      } catch (Exception e) {
        throw new XmlScriptPlayerException("The return value should be boolean!");
      }

    } else if (childXmlNodeType == XmlNodeType.CONDITION) // recursive process
    {
      evaluateResult = processNode(session, childNode);
    } else
      throw new XmlScriptPlayerException(
          "Condition node or evaluate node can be expected! '" + childXmlNodeType.nodeName + "'");

    return evaluateResult;
  }

}
