/*
 * Abstract contract for department callbacks: deleting by an array of ids, and a hook run after a
 * department is saved or edited. Subclasses share the HTTP request field.
 */
package com.zk.pers.innerinvoke;

import com.zk.common.bean.PromptMsgAbstract;
import com.zk.pers.entity.PersDepartment;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;

/*******************************************************************************
 * 
 * <p>
 * Title:PersDepartmentInnerInvokeAbstract
 * </p>
 * <p>
 * Description: 部门内部调用
 * </p>
 * 
 * 
 ******************************************************************************/
public abstract class PersDepartmentInnerInvokeAbstract extends PromptMsgAbstract {
	@Context
	protected HttpServletRequest request;

	/**
	 * 通过Id删除部门
	 * 
	 * @param deptIds
	 */
	public abstract void delByIds(String[] deptIds);

	/**
	 * 新增或者编辑部门之后回调
	 */
	public abstract void saveAndEditDept(PersDepartment persDepartment);
}
