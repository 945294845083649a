/*
 * Read-only holder for the receiver's name, phone and address in an order reply; it has no
 * setters.
 */
package net.mirerex.sixs.domain;

/**
 * 收货人信息：姓名、电话、地址
 */
public class AddressInfo {
    private String consignee;
    private String tel;
    private String address;

    public String getConsignee() {
        return consignee;
    }

    public String getTel() {
        return tel;
    }

    public String getAddress() {
        return address;
    }
}
