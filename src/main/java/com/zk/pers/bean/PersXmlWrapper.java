package com.zk.pers.bean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;

/**
 * JAXB wrapper of a list of root elements of one type (the rules of an XML file).
 */
public class PersXmlWrapper<T> {
	private List<T> items = new ArrayList<T>();

	/**
	 * With lax, elements of known root classes become objects; unknown ones stay DOM elements.
	 */
	@XmlAnyElement(lax = true)
	public List<T> getItems() {
		return items;
	}

	public void setItems(List<T> items) {
		this.items = items;
	}
}
