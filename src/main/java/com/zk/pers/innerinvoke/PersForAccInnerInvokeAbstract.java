/*
 * Abstract contract with one method that returns a list of device password strings. Subclasses
 * decide where the list comes from.
 */
package com.zk.pers.innerinvoke;

import com.zk.common.bean.PromptMsgAbstract;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;

/*******************************************************************************
 * 
 * <p>
 * Title:PersForAccInnerInvokeAbstract
 * </p>
 * <p>
 * Description: 保留数据接口扩展
 * </p>
 * 
 * 
 ******************************************************************************/
public abstract class PersForAccInnerInvokeAbstract extends
		PromptMsgAbstract {
	@Context
	protected HttpServletRequest request;

	/**
	 * 设备密码
	 */
	public abstract List<String> getForcePwds();
}
