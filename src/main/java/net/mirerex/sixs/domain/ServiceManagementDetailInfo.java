/*
 * Plain getter-and-setter holder for one service record's detail, filled one field at a time. All
 * values are text, so display code must handle null for each field on its own.
 */
package net.mirerex.sixs.domain;

/**
 * 一条服务的详细信息。某个字段在响应中读不到时保持为null。
 */
public class ServiceManagementDetailInfo {
	/**申请时间*/
	private String dataAndTime;
	private String carNumber;
	/**
	 * Mileage is text and is not checked to be numeric.
	 */
	private String miles;
	/**询价项目，只有保险询价才有*/
	private String projects;
	private String userName;
	/**
	 * The phone is kept as text, so leading zeros survive.
	 */
	private String phoneNumber;
	private String insuranceType;
	private String replyContent;
	private String carType;
	private String serviceType;
	private String handlerName;
	/**
	 * Status is plain text; no fixed set of values is enforced here.
	 */
	private String status;

	public String getDataAndTime() {
		return dataAndTime;
	}
	public void setDataAndTime(String dataAndTime) {
		this.dataAndTime = dataAndTime;
	}
	public String getCarNumber() {
		return carNumber;
	}
	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}
	public String getMiles() {
		return miles;
	}
	public void setMiles(String miles) {
		this.miles = miles;
	}
	public String getProjects() {
		return projects;
	}
	public void setProjects(String projects) {
		this.projects = projects;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getInsuranceType() {
		return insuranceType;
	}
	public void setInsuranceType(String insuranceType) {
		this.insuranceType = insuranceType;
	}
	public String getReplyContent() {
		return replyContent;
	}
	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}
	public String getCarType() {
		return carType;
	}
	public void setCarType(String carType) {
		this.carType = carType;
	}
	public String getServiceType() {
		return serviceType;
	}
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
	public String getHandlerName() {
		return handlerName;
	}
	public void setHandlerName(String handlerName) {
		this.handlerName = handlerName;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
