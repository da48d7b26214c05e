package com.obbenex.smartrobot.sdk.scriptplayer.xml;

/**
 * Checked Exception, which signals that the script execution is requested to stop.
 *
 */
public class XmlScriptPlayerThreadInterruptedException extends XmlScriptPlayerException {
    private static final long serialVersionUID = 1L;

    /**
     * The execution thread treats this as a requested stop, not a failure.
     */
    public XmlScriptPlayerThreadInterruptedException(String string) {
        super(string);
    }
}
