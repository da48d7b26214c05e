/*
 * Evaluates one evaluate element to a string. The type attribute selects how: constants return
 * their content attribute unchanged, and variables are looked up in the session. Java method and
 * operator types are handed to their own processors along with the node, so those processors can
 * evaluate its children. Before each evaluation, the node checks whether the player thread was
 * interrupted, so a stop request is noticed at the next evaluation.
 */
package com.obbenex.smartrobot.sdk.scriptplayer.xml.nodeprocessor;

import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlNodeType;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayer;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayerException;

import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class EvaluateProcessor {
  enum EvaluateType {
    CONSTANT("constant"),
    VARIABLE("variable"),
    JAVA_METHOD("javaMethod"),
    OPERATOR("operator");
    final String typeName;

    EvaluateType(String typeName) {
      this.typeName = typeName;
    }

    /**
     * Linear, case-sensitive match on the attribute text. It returns null for unknown names, and
     * processNode reports that case.
     */
    public static EvaluateType getEvaluateType(String typeName) {
      for (EvaluateType evaluateType : EvaluateType.values()) // EvaluateType값 중에서 parameter가 같은것이 있으면 return
        if (evaluateType.typeName.equals(typeName))
          return evaluateType;
      return null;
    }
  }

  public static String processNode(XmlScriptPlayer.ExecutionSession session, Node node) throws XmlScriptPlayerException {
    // Thread.interrupted clears the flag as it reads it, so a stop request is thrown once as
    // XmlScriptPlayerThreadInterruptedException and then propagates.
    XmlScriptPlayer.checkIfThreadInterrupted(); //thread interrupted 가 되지 않앗는지 check
    try {
      // check node name
      if (!node.getNodeName().equals(XmlNodeType.EVALUATE.nodeName))
        throw new XmlScriptPlayerException("'" + XmlNodeType.EVALUATE.nodeName + "' node expected, but '" + node.getNodeName() + "'!");

      // initialize
      NamedNodeMap attrs = node.getAttributes();

      // A missing type or content attribute makes getNamedItem return null. The resulting
      // NullPointerException is wrapped by the catch below as "Failed to process evaluate node!".
      String evaluateTypeString = attrs.getNamedItem("type").getNodeValue();
      EvaluateType type = EvaluateType.getEvaluateType(evaluateTypeString);

      if (type == null)
        throw new XmlScriptPlayerException("Undefined evaluate type! '" + evaluateTypeString + "'");
      String content = attrs.getNamedItem("content").getNodeValue();

      switch (type) {
        case CONSTANT:	// 그대로 값이 나옴
          break;
        case VARIABLE:	// looks up the value of the variable
          content = processVariableType(session, node, content);
          break;
        case JAVA_METHOD:
          content = EvaluateProcessorJavaMethod.processJavaMethodType(session, node, content);
          break;
        case OPERATOR:
          content = EvaluateProcessorOperator.processOperatorType(session, node, content);
          break;
        default:
          content = "";
      }
      return content;
    } catch (Exception e) {
      if (e instanceof XmlScriptPlayerException)
        throw (XmlScriptPlayerException) e;
      else
        throw new XmlScriptPlayerException("Failed to process evaluate node!", e);
    }
  }

  /**
   * The key is checked first so an undeclared variable gives a named error instead of a silent
   * null. Variables live only in this session's map, which is created fresh for each run.
   */
  private static String processVariableType(XmlScriptPlayer.ExecutionSession session, Node node, String content) throws XmlScriptPlayerException {
    if (!(session.variables.containsKey(content)))
      throw new XmlScriptPlayerException("Variable '" + content + "' does not exist!");
    return session.variables.get(content);
  }


  /** etc **/
  // evaluate the sub nodes of the evaluate node
  public static Vector<String> evaluateChildNodes(XmlScriptPlayer.ExecutionSession session, Node parentNode) throws XmlScriptPlayerException {
    Vector<String> evaluationResultsOfChildNodes = new Vector<String>();

    // Example: a javaMethod node holding constants "a" and "b" with whitespace between them yields
    // ["a", "b"]. The text nodes are skipped and the order is kept. Every other child goes through
    // processNode, so any child that is not an evaluate element throws.
    Node childNode = parentNode.getChildNodes().item(0);
    while (childNode != null)
    {
      if (!(childNode.getNodeName().equals("#text")))                    // if it is not white spaces
      {
        evaluationResultsOfChildNodes.add(processNode(session, childNode)); // evaluate the node and add the evaluation result
      }

      childNode = childNode.getNextSibling();
    }

    return evaluationResultsOfChildNodes;
  }
}
