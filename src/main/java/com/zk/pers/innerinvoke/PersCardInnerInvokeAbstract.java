package com.zk.pers.innerinvoke;

import com.zk.common.bean.PromptMsgAbstract;

import java.util.Map;

import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.codehaus.jettison.json.JSONObject;

/*******************************************************************************
 * 
 * <p>
 * Title:PersCardInnerInvokeAbstract
 * </p>
 * <p>
 * Description: 卡内部调用接口
 * </p>
 * 
 * 
 ******************************************************************************/
public abstract class PersCardInnerInvokeAbstract extends PromptMsgAbstract {
	/**
	 * 发卡遍历制卡仪处理发卡任务
	 * 
	 * @param cardRecordId
	 */
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	public abstract void issuedCard(int cardRecordId);

	/**
	 * 新增卡与人员绑定时，对方法进行扩充
	 * 
	 * @param json
	 */
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	public abstract void addPersonCardNo(JSONObject json);

	/**
	 * 删除卡与人员绑定时，对方法进行扩充
	 * 
	 * @param json
	 */
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	public abstract void delPersonCardNo(JSONObject json);

	/**
	 * 挂失/退订卡
	 * 
	 * @param cardNo
	 * @param personId
	 */
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	public abstract void loseCard(String cardNo,int personId );
	
	/**
	 * 恢复挂失/退订卡
	 * 
	 * @param cardNo
	 * @param personId
	 */
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	public abstract void revertCard(String cardNo,int personId );
	
	/**
	 * 人员设置某区域
	 * 
	 * @param levelMap
	 */
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	public abstract void addPersonLevel(Map<String, Object> levelMap) throws Exception;
	
	/**
	 * 删除人员所有区域
	 * 
	 * @param levelMap
	 */
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	public abstract void delPersonAllLevel(Map<String, Object> levelMap) throws Exception;
	
}
