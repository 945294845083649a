/*
 * Public fields holding the delivery trace reply. Body and list stay null until filled, so callers
 * check both before iterating the records' content and time.
 */
package net.mirerex.sixs.domain;

import java.util.List;

/**
 * Reply of "shippinginfo": the trace of one delivery in body.list, newest first.
 */
public class ExpressProgressModel {

    public Body body;

    public static class Body {
        public List<ExpressInfoList> list;
    }

    /**
     * 一条物流记录：内容和时间（"日期 时间"）
     */
    public static class ExpressInfoList {
        private String content;
        private String time;

        public String getContent() {
            return content;
        }

        public String getTime() {
            return time;
        }
    }
}
