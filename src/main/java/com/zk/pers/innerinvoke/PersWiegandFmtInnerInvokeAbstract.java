/*
 * Abstract contract for Wiegand format callbacks: after-edit and before-delete hooks.
 */
package com.zk.pers.innerinvoke;

import com.zk.common.bean.PromptMsgAbstract;
import com.zk.pers.entity.PersWiegandFmt;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;

public abstract class PersWiegandFmtInnerInvokeAbstract extends
		PromptMsgAbstract {

	@Context
	protected HttpServletRequest request;

	/**
	 * 编辑后回调
	 */
	public abstract void edit(PersWiegandFmt wiegandFmt);

	/**
	 * 删除前进行判断
	 */
	public abstract void del(String ids);
	
}
