/*
 * Plain getter-and-setter holder whose values, mileage included, are all kept as text, so any
 * arithmetic or date handling is left to the caller.
 */
package net.mirerex.sixs.domain;

/**
 * 保养单详细信息
 * (预约维保和预约试驾的详情都用它；车型只有试驾有)
 */
public class DetailInfo {

    /**
     * The application moment is split into separate date and time fields, while the appointment
     * moment is one combined string in order_time.
     */
    private String date; //申请日期
    private String time; //申请时间
    private String carType; //车型
    private String carNumber; //车牌号
    private String mileage; //里程
    private String userName; //用户
    private String phoneNumber; //电话
    /**
     * Splitting on the first space yields the date part and then the time part of the appointment.
     */
    private String order_time; //预约的日期和时间, 以空格分开

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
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

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }
}
