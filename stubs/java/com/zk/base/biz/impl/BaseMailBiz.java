// Stand-in for the platform's mail service: the mail log on BaseMail and the check of the base.mail* settings.
package com.zk.base.biz.impl;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import com.zk.base.biz.IBaseMailBiz;
import com.zk.base.dao.IBaseMailDao;
import com.zk.base.entity.BaseMail;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.PropertiesUtil;

@Service
public class BaseMailBiz extends BaseBiz<BaseMail, IBaseMailDao> implements IBaseMailBiz {

	@Override
	public boolean completeMailInfo() {
		for (String key : new String[] { "ServerHost", "ServerPort", "UserName", "Password", "FromAddress" }) {
			if (StringUtils.isBlank(PropertiesUtil.getValue("base.mail" + key))) {
				return false;
			}
		}
		return true;
	}
}
