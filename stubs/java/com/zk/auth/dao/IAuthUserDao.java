// Stand-in for the platform's user DAO contract.
package com.zk.auth.dao;

import com.zk.auth.entity.AuthUser;
import com.zk.common.dao.generic.IBaseDao;

public interface IAuthUserDao extends IBaseDao<AuthUser> {
}
