/*
 * Holds one report section's counts as strings: a total plus unhandled, handling, unarrived,
 * arrived and cancelled counts. Each value is set and read through plain getters and setters with
 * no checks, so a field never set reads as null.
 */
package net.mirerex.sixs.domain;

public class DriveReportInfo {
	/**
	 * The total is kept exactly as given to the setter; it is not computed from the five status
	 * counts.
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
