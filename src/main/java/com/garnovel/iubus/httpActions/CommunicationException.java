/*
 * Checked base exception for request failures; HttpException and XmlException both extend it.
 */
package com.garnovel.iubus.httpActions;

public class CommunicationException extends Exception {

	static final long serialVersionUID = 1L;

	public CommunicationException (String msg) {
		super(msg);
	}
	
	public CommunicationException() {
		super();
	}
}
