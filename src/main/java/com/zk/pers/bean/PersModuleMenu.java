/*
 * Registers one menu entry for module "pers", pointing at the temporary-person list action with
 * type custom.
 */
package com.zk.pers.bean;

import com.google.common.collect.HashMultimap;
import com.zk.common.bean.IModuleMenu;

public class PersModuleMenu implements IModuleMenu {

	@Override
	public HashMultimap<String, String> getModuleMenus() {
		HashMultimap<String, String> moduleMenusMap = HashMultimap.create();
		moduleMenusMap.put("pers", "pers_listPersTempPerson.action?type=custom");
		return moduleMenusMap;
	}

}
