// Stand-in for the platform's user service contract: the generic service on AuthUser.
package com.zk.auth.biz;

import com.zk.auth.entity.AuthUser;
import com.zk.common.biz.generic.IBaseBiz;

public interface IAuthUserBiz extends IBaseBiz<AuthUser> {
}
