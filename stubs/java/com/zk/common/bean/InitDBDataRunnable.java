// Stand-in for the platform's seed data contract: the platform saves getInitDBData() at start-up, in getInitOrder() order.
package com.zk.common.bean;

import java.util.List;

public interface InitDBDataRunnable {

	/** The entities to save (may be null). */
	List<?> getInitDBData();

	int getInitOrder();
}
