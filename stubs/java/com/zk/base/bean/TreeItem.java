// Stand-in for the platform's tree node (dhtmlx tree): id, text, open flag, parent and children.
package com.zk.base.bean;

import java.util.ArrayList;
import java.util.List;

public class TreeItem {

	private Integer id;

	private String text;

	private Integer open;

	/** A node carrying only the parent's id. */
	private TreeItem parent;

	private final List<TreeItem> item = new ArrayList<TreeItem>();

	public TreeItem() {
	}

	public TreeItem(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Integer getOpen() {
		return open;
	}

	public void setOpen(int open) {
		this.open = open;
	}

	public TreeItem getParent() {
		return parent;
	}

	public void setParent(TreeItem parent) {
		this.parent = parent;
	}

	/** The children, filled by TreeBuilder. */
	public List<TreeItem> getItem() {
		return item;
	}
}
