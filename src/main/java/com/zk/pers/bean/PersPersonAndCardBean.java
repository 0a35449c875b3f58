/*
 * Holds a map of person entities and a map of card entities, each keyed by a string, in one
 * Serializable object.
 */
package com.zk.pers.bean;

import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersPerson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * PersPersonAndCardBean 用于存储人员信息和人员对应的卡片信息
 */
public class PersPersonAndCardBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Both maps start empty, so the getters return a non-null map until a setter replaces it. The
	 * setters keep the caller's map reference.
	 */
	private Map<String, PersPerson> personMap = new HashMap<String, PersPerson>();
	private Map<String, PersCard> persCardMap = new HashMap<String, PersCard>();

	public Map<String, PersPerson> getPersonMap() {
		return personMap;
	}

	public void setPersonMap(Map<String, PersPerson> personMap) {
		this.personMap = personMap;
	}

	public Map<String, PersCard> getPersCardMap() {
		return persCardMap;
	}

	public void setPersCardMap(Map<String, PersCard> persCardMap) {
		this.persCardMap = persCardMap;
	}
}
