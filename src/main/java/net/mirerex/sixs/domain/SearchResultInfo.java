/*
 * Read-only record of one found appointment. Values are text shown as received, with no parsing or
 * formatting here.
 */
package net.mirerex.sixs.domain;

/**
 * 一条查询到的预约，字段名与响应中的键相同，由Gson填充。
 */
public class SearchResultInfo {
	/**预约时间，"日期 时间"*/
	private String order_time;
	private String carnum;
	private String username;
	/**
	 * The phone is kept as text, so leading zeros and symbols survive.
	 */
	private String mobile;
	/**处理状态的显示文字，例如 未处理、处理中*/
	private String status;
	private String servicetype;
	/**申请时间，"日期 时间"*/
	private String add_time;
	/**询价项目*/
	private String projects;
	/**回复内容*/
	private String content;
	/**车型名称*/
	private String name;

	public String getOrder_time() {
		return order_time;
	}
	public String getCarnum() {
		return carnum;
	}
	public String getUsername() {
		return username;
	}
	public String getMobile() {
		return mobile;
	}
	public String getStatus() {
		return status;
	}
	public String getServicetype() {
		return servicetype;
	}
	public String getAdd_time() {
		return add_time;
	}
	public String getProjects() {
		return projects;
	}
	public String getContent() {
		return content;
	}
	public String getName() {
		return name;
	}
}
