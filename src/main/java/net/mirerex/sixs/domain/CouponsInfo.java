/*
 * Plain holder for one coupon record from the luck-draw reply. Each field has a getter and setter,
 * and every value, including times, type and status, is kept as text.
 */
package net.mirerex.sixs.domain;

/**
 * 优惠券信息（luckdraw响应body.prize的字段）
 */
public class CouponsInfo {

    private String add_time;
    private String mobile;
    private String prize_code;
    private String prize_name;
    /**
     * Type and status are compared as text, so callers must match the exact string the server
     * sends.
     */
    private String prize_type;
    private String status;
    /**
     * The id is text too, so compare it with equals, not as a number; a leading zero or a space
     * makes two ids differ.
     */
    private String id;
    private String use_time;
    private String uname;

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPrize_code() {
        return prize_code;
    }

    public void setPrize_code(String prize_code) {
        this.prize_code = prize_code;
    }

    public String getPrize_name() {
        return prize_name;
    }

    public void setPrize_name(String prize_name) {
        this.prize_name = prize_name;
    }

    public String getPrize_type() {
        return prize_type;
    }

    public void setPrize_type(String prize_type) {
        this.prize_type = prize_type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUse_time(String use_time) {
        this.use_time = use_time;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}
