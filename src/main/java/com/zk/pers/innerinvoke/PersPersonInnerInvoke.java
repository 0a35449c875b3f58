/*
 * Spring component that implements each person callback of its abstract parent with an empty body:
 * editing, fake and real deletion, recovery, dimission, import and person info operations. Calling
 * any of them has no effect. It also adds two public methods of its own, updatePersonDepart and
 * importPersonData, which carry no @Override and are empty as well.
 */
package com.zk.pers.innerinvoke;

import com.zk.common.aop.annotation.SameSuperClassAnnotation;
import com.zk.pers.entity.PersPerson;

import java.util.Map;

import org.springframework.stereotype.Component;

/*******************************************************************************
 * 
 * <p>
 * Title:PersPersonInnerInvoke
 * </p>
 * <p>
 * Description: 人员内部调用
 * </p>
 * 
 * 
 ******************************************************************************/
@Component
@SameSuperClassAnnotation
public class PersPersonInnerInvoke extends PersPersonInnerInvokeAbstract {

	

	/*
	 * {@inheritDoc}
	 * 
	 * @see
	 * com.zk.pers.innerinvoke.PersPersonInnerInvokeAbstract#edit(com.zk.pers.entity
	 * .PersPerson, java.util.Map)
	 */
	@Override
	public void edit(PersPerson person, Map<String, Object> levelMap) {
	}

	/*
	 * {@inheritDoc}
	 * 
	 * @see
	 * com.zk.pers.innerinvoke.PersPersonInnerInvokeAbstract#delFakeById(java.util
	 * .Map)
	 */
	@Override
	public void delFakeById(Map<String, Object> delMap) {
		
	}

	/*
	 * {@inheritDoc}
	 * 
	 * @see
	 * com.zk.pers.innerinvoke.PersPersonInnerInvokeAbstract#delRealById(java.util
	 * .Map)
	 */
	@Override
	public void delRealById(Map<String, Object> delMap) {
       
	}
	
	/**
	 * Empty body, so no level changes are made when a person returns to normal.
	 */
	@Override
	public void updateToRecoverNormal(Map<String, Object> levelMap) {
		
	}
	
	
	/**
	 * Does nothing, so the level map passed for dimission is ignored.
	 */
	@Override
	public void doDimissionById(Map<String, Object> levelMap) {
		
	}
	
	
	/**
	 * Empty, so imported persons get no extra card, fingerprint or area handling here.
	 */
	@Override
	public void saveImportPerson(Map<String, Object> levelMap) {
		
	}
	
	/**
	 * Neither the operator string nor the map is read.
	 */
	@Override
	public void operaPersonInfo(String operator, Map<String, Object> levelMap) {
	}
	
	public void updatePersonDepart(Map<String, Object> levelMap) {
		
	}
	
	/**
	 * Also specific to this class and empty, so it does nothing with the map.
	 */
	public void importPersonData(Map<String, Object> levelMap) {
		
	}

}
