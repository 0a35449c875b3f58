// Stand-in for the platform's user service: the generic service on the users (auth_user).
package com.zk.auth.biz.impl;

import org.springframework.stereotype.Service;

import com.zk.auth.biz.IAuthUserBiz;
import com.zk.auth.dao.IAuthUserDao;
import com.zk.auth.entity.AuthUser;
import com.zk.common.biz.generic.BaseBiz;

@Service
public class AuthUserBiz extends BaseBiz<AuthUser, IAuthUserDao> implements IAuthUserBiz {
}
