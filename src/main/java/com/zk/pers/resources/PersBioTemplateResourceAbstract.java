/*
 * Abstract contract, based on PromptMsgAbstract, for two POST endpoints that add and delete a
 * person's biometric templates, return a JSONObject and produce JSON or XML.
 */
package com.zk.pers.resources;

import com.zk.common.bean.PromptMsgAbstract;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.codehaus.jettison.json.JSONObject;

/**
 * PersBioTemplateResource does not extend this class; its add method is named addBioTemplate and
 * returns a String.
 */
public abstract class PersBioTemplateResourceAbstract extends PromptMsgAbstract {
	/**
	* 添加指纹
	* @param personJson 
	* {bioData:生物模板数据,personPin:PIN,bioType:生物模板类型,version:生物模板版本号,templateNo:模板号}
	*/
	@POST
	@Path("/addBioTemplate")
	@Produces({"application/json", "application/xml"})
	public abstract JSONObject addBiotemplate(JSONObject personJson);
	
	/**
	* 删除指纹
	* @param personJson {personPin:PIN,bioType:生物模板类型,templateNo:模板号}
	*/
	@POST
	@Path("/delBioTemplate")
	@Produces({"application/json", "application/xml"})
	public abstract JSONObject delBioTemplate(JSONObject personJson);

}
