/*
 * Public fields for the order-list reply of one status; body and orderlist stay null until filled.
 */
package net.mirerex.sixs.domain;

import java.util.List;

/**
 * Reply of "orderinfo": the orders of one status in body.orderlist.
 */
public class OrderProfileInfo {

    public Body body;

    public static class Body {
        public List<OrderListInfo> orderlist;
    }

    /**
     * 订单概要：订单号、商品金额、订单金额、下单时间
     */
    public static class OrderListInfo {
        /**
         * OrderProfileFragment passes this value as the order_number extra of the detail screen.
         */
        private String order_sn;
        /**
         * Amounts are text, so compare or add them only after parsing.
         */
        private String goods_amount;
        private String order_amount;
        private String add_time;

        public String getOrder_sn() {
            return order_sn;
        }

        public String getGoods_amount() {
            return goods_amount;
        }

        public String getOrder_amount() {
            return order_amount;
        }

        public String getAdd_time() {
            return add_time;
        }
    }
}
