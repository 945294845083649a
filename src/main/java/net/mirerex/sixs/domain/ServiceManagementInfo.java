/*
 * Plain getter-and-setter holder for one row of the service list, with every value kept as text.
 */
package net.mirerex.sixs.domain;

/**
 * 服务管理列表中的一行
 */
public class ServiceManagementInfo {
	private String carNumber;
	/**车型名称*/
	private String carType;
	private String handlerName;
	/**状态的显示文字，例如 未处理、已回复*/
	private String serviceStatus;
	/**
	 * The row id is text, so compare it with equals.
	 */
	private String id;

	public String getCarNumber() {
		return carNumber;
	}
	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}
	public String getCarType() {
		return carType;
	}
	public void setCarType(String carType) {
		this.carType = carType;
	}
	public String getHandlerName() {
		return handlerName;
	}
	public void setHandlerName(String handlerName) {
		this.handlerName = handlerName;
	}
	public String getServiceStatus() {
		return serviceStatus;
	}
	public void setServiceStatus(String serviceStatus) {
		this.serviceStatus = serviceStatus;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
