/*
 * Spring component that implements the Wiegand format callbacks with empty bodies. Neither the
 * edit hook nor the delete hook has any effect.
 */
package com.zk.pers.innerinvoke;

import com.zk.common.aop.annotation.SameSuperClassAnnotation;
import com.zk.pers.entity.PersWiegandFmt;

import org.springframework.stereotype.Component;

/*******************************************************************************
 * 
 * <p>
 * Title:PersWiegandFmtInnerInvoke
 * </p>
 * <p>
 * Description: 韦根格式内部调用
 * </p>
 * 
 * 
 ******************************************************************************/
@Component
@SameSuperClassAnnotation
public class PersWiegandFmtInnerInvoke extends PersWiegandFmtInnerInvokeAbstract {

	/*
	 * {@inheritDoc}
	 * 
	 * @see
	 * com.zk.pers.innerinvoke.PersWiegandFmtInnerInvokeAbstract#edit(com.zk
	 * .pers.entity.PersWiegandFmt)
	 */
	@Override
	public void edit(PersWiegandFmt wiegandFmt) {
		
	}

	/**
	 * The ids arrive as a single string and are not read, so nothing is checked or removed.
	 */
	@Override
	public void del(String ids) {
		
	}
	

}
