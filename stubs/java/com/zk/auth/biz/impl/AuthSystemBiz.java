// Stand-in for the platform's business-system service: the bean behind IAuthSystemBiz (no other system installed).
package com.zk.auth.biz.impl;

import org.springframework.stereotype.Service;

import com.zk.auth.biz.IAuthSystemBiz;

@Service
public class AuthSystemBiz implements IAuthSystemBiz {
}
