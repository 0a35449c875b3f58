/*
 * Abstract contract that takes a person id and returns device and printer data as a map of strings
 * to strings.
 */
package com.zk.pers.innerinvoke;

import com.zk.common.bean.PromptMsgAbstract;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;

/*******************************************************************************
 * 
 * <p>
 * Title:PersMakingCardInnerInvokeAbstract
 * </p>
 * <p>
 * Description: 通过人员ID获取设备，打印机信息
 * 
 * </p>
 * 
 * 
 ******************************************************************************/
public abstract class PersMakingCardInnerInvokeAbstract extends PromptMsgAbstract {

	@Context
	protected HttpServletRequest request;

	/**
	 * 
	 * @param PerPersonID
	 * @return Map<String,String>
	 */
	public abstract Map<String,String> getDevAndPriData(int PerPersonID);


}
