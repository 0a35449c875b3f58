// Stand-in for the platform's tree builder: hangs flat tree items under their parents by parent id.
package com.zk.base.bean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TreeBuilder<T extends TreeItem, K> {

	public static <T extends TreeItem, K> TreeBuilder<T, K> newTreeBuilder(Class<T> itemClass, Class<K> idClass) {
		return new TreeBuilder<T, K>();
	}

	/**
	 * Puts each item into the children of the item whose id is its parent's id, keeping the list order; items
	 * without a parent or whose parent is not in the list (e.g. the virtual root -1) are the roots returned.
	 */
	public List<T> buildToTreeList(List<T> flatItems) {
		Map<Integer, T> byId = new LinkedHashMap<Integer, T>();
		for (T item : flatItems) {
			byId.put(item.getId(), item);
		}
		List<T> roots = new ArrayList<T>();
		for (T item : flatItems) {
			T parent = item.getParent() == null ? null : byId.get(item.getParent().getId());
			if (parent == null || parent == item) {
				roots.add(item);
			} else {
				parent.getItem().add(item);
			}
		}
		return roots;
	}
}
