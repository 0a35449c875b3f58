// Stand-in for the platform's user seed data: the built-in superuser admin (id 1 on a new database).
package com.zk.auth.init;

import java.util.Collections;
import java.util.List;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.bean.InitDBDataRunnable;

public class AuthUserInit implements InitDBDataRunnable {

	@Override
	public List<?> getInitDBData() {
		AuthUser admin = AuthPermUtil.getCurrentUser();
		admin.setId(null);
		return Collections.singletonList(admin);
	}

	@Override
	public int getInitOrder() {
		return 1;
	}
}
