/*
 * Carries an error text and a numeric error type in public fields set by its constructor.
 */
package net.mirerex.sixs.domain;

public class ErrorMessageDataEvent {
	
	public String errInfo;
	public int errType;
	
	
	public ErrorMessageDataEvent(String errInfo, int errType) {
		super();
		this.errInfo = errInfo;
		this.errType = errType;
	}

}
