package com.zk.pers.innerinvoke;

import com.zk.common.bean.PromptMsgAbstract;

/*******************************************************************************
 * 
 * <p>
 * Title:PersLedInnerInvokeAbstract
 * </p>
 * <p>
 * Description: led内部调用
 * </p>
 * 
 * 
 ******************************************************************************/
public abstract class PersLedInnerInvokeAbstract extends PromptMsgAbstract {

	/**
	 * 通过Id删除led
	 * 
	 * @param ledIds
	 */
	public abstract void delByIds(String[] ledIds);

}
