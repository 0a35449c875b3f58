// Stand-in for the platform's list of installed business systems: none is installed beside pers.
package com.zk.common.init;

import java.util.ArrayList;
import java.util.List;

public class SystemXMLInit {

	public static class SystemBean {
		private String code;

		public String getCode() {
			return code;
		}
	}

	/** The installed business systems (acc, att, ...): none. */
	public static List<SystemBean> getBusinessSystemList() {
		return new ArrayList<SystemBean>();
	}
}
