// Stand-in for the platform's paging helper: only the member the pers module calls.
package com.zk.common.dao.generic.support;

public class Page {

	/** Index of the first row of page pageNo (1-based) of pageSize rows. */
	public static int getStartOfPage(int pageNo, int pageSize) {
		return (pageNo - 1) * pageSize;
	}
}
