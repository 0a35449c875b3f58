package com.zk.pers.resources;

import com.zk.common.bean.PromptMsgAbstract;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.codehaus.jettison.json.JSONObject;

/**
* @describe: 人员管理
*/

@Produces("application/json")
public abstract class PersPersonResourceAbstract extends PromptMsgAbstract{
	
	/**
	 * 注入的当前请求
	 */
	@Context
	protected HttpServletRequest request;

	/**
	 * 新增人员;
	 * 修改人员;
	 */
	@POST
	@Path("/edit")
	public abstract JSONObject edit(JSONObject personJSON);

	/**
	 * 删除人员(单个)
	 */
	@POST
	@Path("/delRealById")
	public abstract JSONObject delRealById(JSONObject param);

	/**
	 * 恢复人员(单个)(状态修正为正常)
	 */
	@POST
	@Path("/updateToRecoverNormal")
	public abstract JSONObject updateToRecoverNormal(JSONObject param);

	/**
	 * 将选中人员转为离职人员(单个)(状态修正为离职)
	 */
	@POST
	@Path("/doDimissionById")
	public abstract JSONObject doDimissionById(JSONObject param);
}
