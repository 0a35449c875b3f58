/*
 * Spring component that fills in every card callback declared by its abstract parent with an empty
 * body. Calling any of these methods returns at once with no effect on cards, persons or levels,
 * and the arguments are ignored.
 */
package com.zk.pers.innerinvoke;

import com.zk.common.aop.annotation.SameSuperClassAnnotation;

import java.util.Map;

import org.codehaus.jettison.json.JSONObject;
import org.springframework.stereotype.Component;

/*******************************************************************************
 * 
 * <p>
 * Title:PersCardInnerInvoke
 * </p>
 * <p>
 * Description: 卡内部调用面板
 * </p>
 * 
 * 
 ******************************************************************************/
@Component
@SameSuperClassAnnotation
public class PersCardInnerInvoke extends PersCardInnerInvokeAbstract {

	/*
	 * 发卡遍历制卡仪处理发卡任务
	 */
	@Override
	public void issuedCard(int cardRecordId) {
	}

	/*
	 * {@inheritDoc}
	 * 
	 * @see
	 * com.zk.pers.innerinvoke.PersCardInnerInvokeAbstract#addPersonCardNo(org
	 * .codehaus.jettison.json.JSONObject)
	 */
	@Override
	public void addPersonCardNo(JSONObject json) {
	}

	/*
	 * {@inheritDoc}
	 * 
	 * @see
	 * com.zk.pers.innerinvoke.PersCardInnerInvokeAbstract#delPersonCardNo(org
	 * .codehaus.jettison.json.JSONObject)
	 */
	@Override
	public void delPersonCardNo(JSONObject json) {

	}

	/**
	 * Empty body, so the card number and person id are ignored and no card state changes here.
	 */
	@Override
	public void loseCard(String cardNo, int personId) {

	}

	/**
	 * Does nothing, which mirrors loseCard: no card is restored.
	 */
	@Override
	public void revertCard(String cardNo, int personId) {

	}

	/**
	 * Declares Exception, but the empty body never throws one. The level map is not read.
	 */
	@Override
	public void addPersonLevel(Map<String, Object> levelMap) throws Exception {

	}

	/**
	 * Empty as well, so no levels are removed however the map is filled.
	 */
	@Override
	public void delPersonAllLevel(Map<String, Object> levelMap)
			throws Exception {

	}

}
