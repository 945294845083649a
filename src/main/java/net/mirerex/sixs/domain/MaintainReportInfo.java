/*
 * Holds a total and unhandled, handling, unarrived, arrived and cancelled counts as strings, with
 * one getter and one setter for each. Nothing is validated or derived, so a field never set reads
 * as null.
 */
package net.mirerex.sixs.domain;

public class MaintainReportInfo {
	/**
	 * The total is stored as given and is never checked against the sum of the status counts.
	 */
	private String sum;
	private String unhandledCount;
	private String handlingCount;
	private String unarrivedCount;
	private String arrivedCount;
	private String cancelledCount;
	
	public String getSum() {
		return sum;
	}
	public void setSum(String sum) {
		this.sum = sum;
	}
	public String getUnhandledCount() {
		return unhandledCount;
	}
	public void setUnhandledCount(String unhandledCount) {
		this.unhandledCount = unhandledCount;
	}
	public String getHandlingCount() {
		return handlingCount;
	}
	public void setHandlingCount(String handlingCount) {
		this.handlingCount = handlingCount;
	}
	public String getUnarrivedCount() {
		return unarrivedCount;
	}
	public void setUnarrivedCount(String unarrivedCount) {
		this.unarrivedCount = unarrivedCount;
	}
	public String getArrivedCount() {
		return arrivedCount;
	}
	public void setArrivedCount(String arrivedCount) {
		this.arrivedCount = arrivedCount;
	}
	public String getCancelledCount() {
		return cancelledCount;
	}
	public void setCancelledCount(String cancelledCount) {
		this.cancelledCount = cancelledCount;
	}
	
}
