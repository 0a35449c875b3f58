// Stand-in for the platform's licence state of one module: never a formal licence.
package com.zk.common.guard.license.bean;

public class ModuleBean {

	public boolean licenseAvaiable() {
		return false;
	}
}
