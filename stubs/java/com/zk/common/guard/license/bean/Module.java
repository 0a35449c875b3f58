// Stand-in for the platform's licensed modules.
package com.zk.common.guard.license.bean;

public enum Module {
	MODULE_SYSTEM_PERS, MODULE_SYSTEM_DEPARTMENT
}
