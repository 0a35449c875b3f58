package com.zk.pers.innerinvoke;

import com.zk.pers.entity.PersDepartment;

import org.springframework.stereotype.Component;

/*******************************************************************************
 * 
 * <p>
 * Title:PersLedInnerInvoke
 * </p>
 * <p>
 * Description: led区域内部调用
 * </p>
 * 
 * 
 ******************************************************************************/
@Component
public class PersLedInnerInvoke extends PersDepartmentInnerInvokeAbstract {
	
	

	/*
	 * {@inheritDoc}
	 * 
	 * @see
	 * com.zk.pers.innerinvoke.PersDepartmentInnerInvokeAbstract#delByIds(java.lang.
	 * String[])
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
