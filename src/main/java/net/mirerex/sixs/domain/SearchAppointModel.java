/*
 * Top-level reply wrapper; callers go through body, which may be null, to reach info.
 */
package net.mirerex.sixs.domain;

import java.util.List;

/**
 * 查询结果（yyinfo）的响应，由Gson解析。只用到body中的info列表。
 */
public class SearchAppointModel {

	public Body body;

	/**
	 * 响应体
	 */
	public static class Body {
		/**匹配的预约列表，没有记录时可能为null*/
		public List<SearchResultInfo> info;
	}
}
