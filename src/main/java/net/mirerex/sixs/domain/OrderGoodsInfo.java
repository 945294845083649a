package net.mirerex.sixs.domain;

/**
 * 工时/物料的具体信息
 *
 */
public class OrderGoodsInfo {
}
