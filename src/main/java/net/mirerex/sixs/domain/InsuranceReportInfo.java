/*
 * Holds a total and unhandled, handling and replied counts as strings, with plain getters and
 * setters and no checks. Any field left unset reads as null.
 */
package net.mirerex.sixs.domain;

public class InsuranceReportInfo {
	private String sum;
	private String unhandledCount;
	private String handlingCount;
	private String repliedCount;
	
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
	public String getRepliedCount() {
		return repliedCount;
	}
	public void setRepliedCount(String repliedCount) {
		this.repliedCount = repliedCount;
	}
}
