/*
 * Read-only values for one order: total, creation time, shipping fee, shipping time, invoice
 * number and name, all as text; the urgent flag is the only boolean.
 */
package net.mirerex.sixs.domain;

/**
 * 订单的金额、时间和发货信息。is_tip marks an urgent order.
 */
public class ExpressInfo {
    private String order_amount;
    private String add_time;
    private String shipping_fee;
    private String shipping_time;
    private String invoice_no;
    private String name;
    /**
     * A primitive, so it reads false when never set.
     */
    private boolean is_tip;

    public String getOrder_amount() {
        return order_amount;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getShipping_fee() {
        return shipping_fee;
    }

    public String getShipping_time() {
        return shipping_time;
    }

    public String getInvoice_no() {
        return invoice_no;
    }

    public String getName() {
        return name;
    }

    public boolean getIs_tip() {
        return is_tip;
    }
}
