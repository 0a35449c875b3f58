package com.zk.pers.innerinvoke;

import com.zk.common.aop.annotation.SameSuperClassAnnotation;
import com.zk.pers.entity.PersDepartment;

import org.springframework.stereotype.Component;

/*******************************************************************************
 * 
 * <p>
 * Title:PersDepartmentInnerInvoke
 * </p>
 * <p>
 * Description: 部门组织树内部调用
 * </p>
 * 
 * 
 ******************************************************************************/
@Component
@SameSuperClassAnnotation
public class PersDepartmentInnerInvoke extends PersDepartmentInnerInvokeAbstract {

	
	
	/*
	 * {@inheritDoc}
	 * 
	 * @see
	 * com.zk.pers.innerinvoke.PersDepartmentInnerInvokeAbstract#delByIds(java.lang
	 * .String[])
	 */
	@Override
	public void delByIds(String[] deptIds) {
		

	}

	

	/*
	 * {@inheritDoc}
	 * 
	 * @see
	 * com.zk.pers.innerinvoke.PersDepartmentInnerInvokeAbstract#saveAndEditDept(
	 * com.zk.pers.entity.PersDepartment)
	 */
	@Override
	public void saveAndEditDept(PersDepartment persDepartment) {
		
	}

}
