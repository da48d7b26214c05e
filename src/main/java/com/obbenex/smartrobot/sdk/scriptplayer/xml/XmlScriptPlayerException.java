/*
 * Checked script-player error that can carry the script line where parsing or validation failed.
 * Only the three-argument constructor sets that line and marks the error as a parsing one.
 * getMessage appends the line only in that case.
 */
package com.obbenex.smartrobot.sdk.scriptplayer.xml;

/**
 * Checked Exception, which should be handled by developers.
 *
 */
public class XmlScriptPlayerException extends Exception {
	private static final long serialVersionUID = 1L;
	
	
	private boolean isParsingException = false;
	private int lineNumber = 0;


	//constructor
	public XmlScriptPlayerException(String message) { super(message); }
	public XmlScriptPlayerException(String message, int lineNumber, Throwable throwable) {
		super(message, throwable);
		this.lineNumber = lineNumber;
		isParsingException = true;
	}
	public XmlScriptPlayerException(String message, Throwable throwable) { super(message, throwable); }
	public XmlScriptPlayerException(Throwable throwable) { super(throwable); }
	
	
	public boolean isParsingException() { return isParsingException; }
	public int getLineNumber() { return lineNumber; }
	 
	@Override
	public String getMessage() {  //부가정보입력
		return super.getMessage() + (isParsingException ? (" line number "+lineNumber) : "");
	 }
}
