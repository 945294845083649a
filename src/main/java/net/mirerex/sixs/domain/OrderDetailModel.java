/*
 * Public fields for the order-detail reply. Body groups the goods rows, the order's money and
 * shipping values, and the receiver. Fields stay null until filled, so check body first.
 */
package net.mirerex.sixs.domain;

import java.util.List;

/**
 * Reply of "orderdetail": the goods rows, the order and delivery values, and the receiver.
 */
public class OrderDetailModel {

    public Body body;

    public static class Body {
        public List<GoodsList> goodslist;
        public ExpressInfo express;
        public AddressInfo addressinfo;
    }

    /**
     * 订单中的一种商品：图片地址、名称、属性、数量、价格
     */
    public static class GoodsList {
        private String image;
        private String goods_name;
        private String goods_attr;
        /**
         * Quantity and price are text, so any total must be computed after parsing them.
         */
        private String goods_number;
        private String goods_price;

        public String getImage() {
            return image;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public String getGoods_attr() {
            return goods_attr;
        }

        public String getGoods_number() {
            return goods_number;
        }

        public String getGoods_price() {
            return goods_price;
        }
    }
}
