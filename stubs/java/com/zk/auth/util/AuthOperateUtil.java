// Stand-in for the platform's installed-module check: no other business module (acc, att, ele, park, hotel) is installed.
package com.zk.auth.util;

import com.zk.common.init.SystemXMLInit;

public class AuthOperateUtil {

	/** True when the business module with this code is installed. */
	public static boolean isExistInSystemModule(String module) {
		for (SystemXMLInit.SystemBean system : SystemXMLInit.getBusinessSystemList()) {
			if (module.equals(system.getCode())) {
				return true;
			}
		}
		return false;
	}
}
