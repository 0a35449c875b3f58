// Stand-in for the platform's role service: the generic service on the roles (auth_role).
package com.zk.auth.biz.impl;

import org.springframework.stereotype.Service;

import com.zk.auth.biz.IAuthRoleBiz;
import com.zk.auth.dao.IAuthRoleDao;
import com.zk.auth.entity.AuthRole;
import com.zk.common.biz.generic.BaseBiz;

@Service
public class AuthRoleBiz extends BaseBiz<AuthRole, IAuthRoleDao> implements IAuthRoleBiz {
}
