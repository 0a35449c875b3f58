// Stand-in for the platform's role DAO.
package com.zk.auth.dao.impl;

import org.springframework.stereotype.Repository;

import com.zk.auth.dao.IAuthRoleDao;
import com.zk.auth.entity.AuthRole;
import com.zk.common.dao.generic.BaseDao;

@Repository
public class AuthRoleDao extends BaseDao<AuthRole> implements IAuthRoleDao {
}
