/*
 * Abstract contract of person callbacks that subclasses fill in. The hooks cover after-edit, fake
 * and real deletion checks, recovery to normal, dimission, saving imported persons, and operating
 * on person info with an operator name. Nearly every hook takes a string-keyed map.
 */
package com.zk.pers.innerinvoke;

import com.zk.common.bean.PromptMsgAbstract;
import com.zk.pers.entity.PersPerson;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;

/*******************************************************************************
 * 
 * <p>
 * Title:PersPersonInnerInvokeAbstract
 * </p>
 * <p>
 * Description: 人员内部调用
 * </p>
 * 
 * 
 ******************************************************************************/
public abstract class PersPersonInnerInvokeAbstract extends PromptMsgAbstract {
	@Context
	protected HttpServletRequest request;

	/**
	 * 编辑后回调
	 */
	public abstract void edit(PersPerson person,Map<String, Object> levelMap);

	/**
	 * 通过ID删除前进行判断
	 */
	public abstract void delFakeById(Map<String, Object> delMap);

	/**
	 * 通过ID删除前进行判断
	 */
	public abstract void delRealById(Map<String, Object> delMap);
	
	/**
	 * 操作类型为恢复正常时,修改权限
	 */
	public abstract void updateToRecoverNormal(Map<String, Object> levelMap);
	
	/**
	 * 操作类型为离职时,修改权限
	 */
	public abstract void doDimissionById(Map<String, Object> levelMap);
	
	/**
	 * 关联卡，绑定指纹，发卡，绑定区域，绑定消费机
	 */
	public abstract void saveImportPerson(Map<String, Object> levelMap);
	/**
	 * 关联卡，绑定指纹，发卡，绑定区域，绑定消费机
	 */
	public abstract void operaPersonInfo(String operator, Map<String, Object> personIdListMap);
}
