/*
 * Declares saving identity card data, which arrives as a String-to-String map rather than as a
 * PersIdentityCardInfo entity.
 */
package com.zk.pers.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersIdentityCardInfo;

import java.util.Map;

public interface IPersIdentityCardInfoBiz extends IBaseBiz<PersIdentityCardInfo> {
	/**
	 * 保存身份证信息
	 * @param identityCardInfo
	 */
	public void saveIdentityCardInfo(Map<String, String> identityCardInfo);
	
}
