package com.obbenex.smartrobot.sdk.scriptplayer.xml;

import com.obbenex.smartrobot.sdk.scriptplayer.xml.nodeprocessor.ExecutableNodeExecutor;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.util.XmlValidator;
import com.obbenex.smartrobot.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXParseException;

/**
 * Static-only player. At most one script is meant to run at a time, tracked by the shared status
 * and execution thread.
 */
public class XmlScriptPlayer {
  private static final String LOG_TAG = XmlScriptPlayer.class.getSimpleName();

  /***************
   * Static part *
   ***************/

  // status
  public static enum Status {
    READY,
    PLAYING
  }

  /**
   * Set to PLAYING when a run is accepted. Returns to READY when parsing fails or the execution
   * thread finishes.
   */
  private static Status status = Status.READY;

  public static boolean isReady() {
    return status == Status.READY;
  }

  public static Status getStatus() {
    return status;
  }

  // thread control
  private static Thread executionThread = null;

  /**
   * Only interrupts the thread and returns at once. The script stops when a node next checks the
   * interrupt flag. Does nothing before the first run has started.
   */
  public static void requestStop() {
    if (executionThread != null) {
      executionThread.interrupt();
    }
  }

  /***********************
   * for each execution *
   **********************/
  public static class ExecutionSession {
    public Map<String, Object>  javaMethodInstances;
    public Map<String, String> variables;
  }

  // prevents instance creation
  private XmlScriptPlayer() {
  }

  private synchronized static void changeStatus(Status status) {
    XmlScriptPlayer.status = status;
  }

  /**
   * validates the script file against the schema
   *
   * @throws XmlScriptPlayerException
   */
  private static void validateScriptFile(String xsdFilePath, String xmlScriptFilePath)
      throws XmlScriptPlayerException {
    try {
      XmlValidator.validateXmlAgainstXsd(xsdFilePath, xmlScriptFilePath); // throws
    } catch (Exception e) {
      // line number of syntax error
      if (e instanceof SAXParseException) {
        throw new XmlScriptPlayerException(
            "Failed to validate the script against schema!",
            ((SAXParseException) e).getLineNumber(), e
        );
      } else {
        throw new XmlScriptPlayerException("Failed to validate the script!", e);
      }
    }
  }

  public static void runScript(final XmlScriptPlayerEventHandler handler,
                               Map<String, Object> targets, String script) throws Exception {

    InputStream scriptInputStream = new ByteArrayInputStream(script.getBytes("UTF-8"));
    try {
      runScript(handler, targets, scriptInputStream);
    } catch (Exception e) {
      if (scriptInputStream != null) scriptInputStream.close(); // close even if an exception occurs
      throw e;
    }
  }

  /**
   * Validation is skipped when xsdFilePath is null. Every failure is rethrown as
   * XmlScriptPlayerException, and parse errors keep their line number.
   */
  public static void runScriptFileWithValidation(
      final XmlScriptPlayerEventHandler handler, Map<String, Object> targets, String xsdFilePath,
      String xmlScriptFilePath) throws XmlScriptPlayerException {

    // validate
    if (xsdFilePath != null) {
      validateScriptFile(xsdFilePath, xmlScriptFilePath);
    }

    // initialize
    InputStream scriptFileInputStream = null;

    try {
      scriptFileInputStream = new FileInputStream(xmlScriptFilePath);
    } catch (FileNotFoundException e) {
      throw new XmlScriptPlayerException("Failed to run script file!", e);
    }


    try {
      // execute the script
      runScript(handler, targets, scriptFileInputStream);
    }
    catch (Exception e) {
      if (e instanceof XmlScriptPlayerException) {
        throw (XmlScriptPlayerException) e;
      } else if (e instanceof SAXParseException) {
        throw new XmlScriptPlayerException(
            "Failed to run script file!", ((SAXParseException) e).getLineNumber(), e);
      } else {
        throw new XmlScriptPlayerException("Failed to run script file!", e);
      }
    } finally // make sure the stream is closed
    {
      // runScript returns as soon as the thread starts, but parsing has already consumed the
      // stream, so closing it here is fine.
      if (scriptFileInputStream != null) {
        try {
          scriptFileInputStream.close();
        } catch (IOException e) {
          Logger.e(XmlScriptPlayer.LOG_TAG, "", e);
        }
      }
    }
  }

  /**
   * Parses on the caller's thread, then runs the script nodes on a new thread and returns without
   * waiting. The end of the run is reported through handler.
   */
  private static void runScript(final XmlScriptPlayerEventHandler handler,
                                Map<String, Object> targets, final InputStream scriptInputStream)
      throws Exception {
    // if in progress, do nothing!
    if (!isReady()) throw new XmlScriptPlayerNotReadyException();
    changeStatus(Status.PLAYING);

    // initialize
    final ExecutionSession session = new ExecutionSession();
    // this map contains its java method instance & variables which can be used ONLY during the ongoing script execution.
    session.javaMethodInstances = new HashMap<String, Object>();

    // Entries are copied, so later changes to the caller's map do not affect this run.
    if (targets != null) { // instances to call java methods on during script execution
      for (Map.Entry<String, Object> entry : targets.entrySet())
        session.javaMethodInstances.put(entry.getKey(), entry.getValue());
    }

    session.variables = new HashMap<String, String>();    // variables will be used in the period after declared till the end of the execution.


    // initialize, parsing document
    Document doc;
    try {
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      try {
        // Turns off external entity resolution. If the parser rejects these features, parsing
        // still goes ahead with its defaults.
        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (ParserConfigurationException e) {
        // the parser does not support these features
      }
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      doc = dBuilder.parse(scriptInputStream);
      doc.getDocumentElement().normalize();
    } catch (Exception e) {
      // the script is not played, so the player is ready again
      changeStatus(Status.READY);
      throw e;
    }


    // Only the first script element is executed.
    final Node scriptNode = doc.getElementsByTagName(XmlNodeType.SCRIPT.nodeName).item(0);

    // run thread!
    executionThread = new Thread() {
      @Override
      public void run() {
        setName(XmlScriptPlayer.class.getSimpleName() + "Thread");
        Logger.i(LOG_TAG, "runScript() Starting script execution...");

        Exception exception = null;
        // A stop node or an interrupt ends the run normally and passes null to the handler. Any
        // other exception is passed on.
        try {
          // run included node recursively
          ExecutableNodeExecutor.processExecutableNodeList(session, scriptNode.getChildNodes(), 0);
        } catch (XmlScriptPlayerStopLogicException e) {
          // ignore, which means the end of the script at this point
        } catch (XmlScriptPlayerThreadInterruptedException e) {
          // it is a normal state
          Logger.i(LOG_TAG, "runScript() The script layer is requested to stop!");
        } catch (Exception e) {
          Logger.e(LOG_TAG, "", e);
          exception = e;
        }
        Logger.i(LOG_TAG, "runScript() ...Script execution finished");

        // restore the status of the script player
        XmlScriptPlayer.changeStatus(Status.READY);
        if (handler != null) {
          // The message uses what=0, and obj holds the exception or null.
          handler.obtainMessage(0, exception).sendToTarget();
        }
      }
    };

    executionThread.start();
  }


  /**
   * Thread.interrupted() clears the flag, so one interrupt triggers this only once.
   */
  public static void checkIfThreadInterrupted() throws XmlScriptPlayerException {
    if (Thread.interrupted()) {
      throw new XmlScriptPlayerThreadInterruptedException(XmlScriptPlayer.class.getSimpleName());
    }
  }
}
