// Stand-in for the platform's module menu contract: module code -> menu URLs.
package com.zk.common.bean;

import com.google.common.collect.HashMultimap;

public interface IModuleMenu {

	HashMultimap<String, String> getModuleMenus();
}
