// Stand-in for the platform's role service contract: the generic service on AuthRole.
package com.zk.auth.biz;

import com.zk.auth.entity.AuthRole;
import com.zk.common.biz.generic.IBaseBiz;

public interface IAuthRoleBiz extends IBaseBiz<AuthRole> {
}
