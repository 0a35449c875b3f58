// Stand-in for the platform's grid paging and sorting state: page, page size, sort and extra HQL conditions of a list query.
package com.zk.common.bean;

public class PagerBean {

	/** 1-based page number. */
	private int page = 1;

	private int pageSize = 50;

	/** "" = no sort chosen; one or more comma-separated properties, each optionally followed by asc/desc. */
	private String orderBy = "";

	/** "asc", "desc" or "". */
	private String orderType = "";

	private final StringBuilder connectHql = new StringBuilder();

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	/** Appends an HQL fragment (" and e....") to the list query's conditions. */
	public void putConnectHql(String hql) {
		connectHql.append(hql);
	}

	public String getConnectHql() {
		return connectHql.toString();
	}
}
