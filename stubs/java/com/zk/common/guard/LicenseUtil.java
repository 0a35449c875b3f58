// Stand-in for the platform's licence limits: no licence is installed and none can be, so every limit is 0.
package com.zk.common.guard;

import com.zk.common.guard.license.bean.Module;
import com.zk.common.guard.license.bean.ModuleBean;

public class LicenseUtil {

	public static class LicenseContext {

		public ModuleBean getLicenseModule(String moduleCode) {
			return new ModuleBean();
		}

		/** The licensed maximum: none. */
		public int getControlCount(Module module) {
			return 0;
		}
	}

	public static LicenseContext getLicenseContext() {
		return new LicenseContext();
	}

	/** The trial maximum: none. */
	public static int getTrialControlCount(String moduleCode) {
		return 0;
	}
}
