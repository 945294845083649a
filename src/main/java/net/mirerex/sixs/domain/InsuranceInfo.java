/*
 * Plain holder for one insurance inquiry's detail, with every value kept as text, so prices,
 * mileage, dates and times are passed on as received.
 */
package net.mirerex.sixs.domain;

/**
 * 保险询价详细信息
 */
public class InsuranceInfo {

    private String carnum; //车牌号
    /**
     * The reply price is text, so callers must parse it before any arithmetic.
     */
    private String content; //回复的价格
    /**
     * Date and time are separate fields here, unlike the combined add_time of SearchResultInfo.
     */
    private String date; //询价日期
    private String insuranceType; //保险类型
    private String miles; //里程
    private String mobile; //电话
    private String name; //车型
    private String time; //询价时间
    private String username; //用户
    /**
     * Projects is one string; nothing here splits it into separate items.
     */
    private String projects; //询价项目

    public String getCarnum() {
        return carnum;
    }

    public void setCarnum(String carnum) {
        this.carnum = carnum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setInsuranceType(String insuranceType) {
        this.insuranceType = insuranceType;
    }

    public void setMiles(String miles) {
        this.miles = miles;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getProjects() {
        return projects;
    }

    public void setProjects(String projects) {
        this.projects = projects;
    }
}
