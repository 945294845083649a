package net.mirerex.sixs.domain;

/**
 * 保养单详细信息
 * 
 */
public class MaintainInfo {
}
