// Stand-in for the platform's certificate type service: the generic service on BaseCertType.
package com.zk.base.biz.impl;

import org.springframework.stereotype.Service;

import com.zk.base.dao.IBaseCertTypeDao;
import com.zk.base.entity.BaseCertType;
import com.zk.common.biz.generic.BaseBiz;

@Service
public class BaseCertTypeBiz extends BaseBiz<BaseCertType, IBaseCertTypeDao> {
}
