// Stand-in for the platform's user DAO.
package com.zk.auth.dao.impl;

import org.springframework.stereotype.Repository;

import com.zk.auth.dao.IAuthUserDao;
import com.zk.auth.entity.AuthUser;
import com.zk.common.dao.generic.BaseDao;

@Repository
public class AuthUserDao extends BaseDao<AuthUser> implements IAuthUserDao {
}
