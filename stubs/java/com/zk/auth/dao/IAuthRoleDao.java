// Stand-in for the platform's role DAO contract.
package com.zk.auth.dao;

import com.zk.auth.entity.AuthRole;
import com.zk.common.dao.generic.IBaseDao;

public interface IAuthRoleDao extends IBaseDao<AuthRole> {
}
