/*
 * Serves two JSON POST endpoints under /bioTemplate that add, update or delete biometric templates
 * for a person found by pin. After each change it calls PropertiesUtil.sendWebRequest with the
 * person id so another service can act on it. addBioTemplate works through a "data" array one item
 * at a time and collects a success or fail entry for each. delBioTemplate builds an HQL query from
 * checked request values and deletes every matching row. Both return a JSON string whose "ret" is
 * "0", "-200" when the person is unknown, or "-202" on any exception, and whose "op" tag is set in
 * finally.
 */
package com.zk.pers.resources;

import com.zk.auth.biz.IAuthUserBiz;
import com.zk.auth.entity.AuthUser;
import com.zk.common.util.PropertiesUtil;
import com.zk.pers.biz.IPersBioTemplateBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersBioTemplate;
import com.zk.pers.entity.PersPerson;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Path("/bioTemplate")
public class PersBioTemplateResource {
	@Autowired
    private IPersBioTemplateBiz persBioTemplateBiz;
	@Autowired
	private IAuthUserBiz authUserBiz;
	@Autowired
	private IPersPersonBiz persPersonBiz;
	private static Logger log = Logger.getLogger(PersBioTemplateResource.class);
	
	//添加或更新人员的生物模板
    @POST
    @Path("/addBioTemplate")
    @Produces({"application/json"})
	public String addBioTemplate(JSONObject jsonObject) throws JSONException{
		System.out.println(jsonObject);
	// ret starts at "0" and is never set back, so after one item fails with -200 the whole batch
	// reports "-200" even if later items succeed.
	String ret="0";
	JSONObject retValue=new JSONObject();
	JSONArray successJson = new JSONArray();
	JSONArray failJson = new JSONArray();
	String interName="bioTemplate/addADMSBiotemplate:----";
	try{
		// optJSONArray returns null when "data" is missing or is not an array; the loop then
		// throws, and the request ends in the catch with "-202".
		JSONArray datas = jsonObject.optJSONArray("data");
		for(int i=0;i<datas.length();i++){
			JSONObject tmpObj = datas.getJSONObject(i);
			// A missing id becomes "-1", and so does a blank one on the next line; a non-numeric
			// value makes parseInt throw, which stops the rest of the batch with "-202".
			String currentUserId = tmpObj.optString("currentUserId", "-1");
			if(StringUtils.isBlank(currentUserId))currentUserId = "-1";
			// user may be null here; it is read only to fill the create operator of a new
			// template.
			AuthUser user = authUserBiz.get(Integer.parseInt(currentUserId));
			String personPin = tmpObj.optString("personPin","-1");
			PersPerson person = persPersonBiz.findUniqueByProperty("pin", personPin);
			String bioTemp = tmpObj.optString("bioData");
			String bioType = tmpObj.optString("bioType","1");
			String generateTime = tmpObj.optString("generateTime","1990-01-01 00:00:00");
			String tmpVersion = tmpObj.optString("version", "10");
			String validType = tmpObj.optString("validType", "1");
			// generateTime must match yyyy-MM-dd HH:mm:ss; a ParseException stops the whole batch,
			// not just this item.
			Date createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(generateTime);
			String templateNo = tmpObj.optString("templateNo","1");
			if(person != null){
			// Every template that matches person id, version, template number and type is
			// overwritten; a new row is created only when none matches.
			List<PersBioTemplate> retList = persBioTemplateBiz.getBiotemplateByParam(person.getId(), tmpVersion, templateNo, bioType);
				if(retList!=null && retList.size()>0){
					for(PersBioTemplate bio : retList){
						// When bioData is absent, optString gives "", so the stored template is
						// empty; on update only the template and createTime change.
						bio.setTemplate(bioTemp.trim());
						bio.setCreateTime(new Timestamp(createTime.getTime()));
						persBioTemplateBiz.save(bio);
					}
				}else{
					PersBioTemplate bioTemplate = new PersBioTemplate();
					bioTemplate.setPerson(person);
					bioTemplate.setTemplate(bioTemp.trim());
					// Without a known user, a fixed default operator name is stored.
					bioTemplate.setCreateOperator(user!=null?user.getUsername():"zkeco");
					bioTemplate.setCreateTime(new Timestamp(createTime.getTime()));
					// validType, bioType and templateNo must parse as short; any other text throws
					// and the batch ends with "-202".
					bioTemplate.setValidType(Short.parseShort(validType));
					bioTemplate.setBioType(Short.parseShort(bioType));
					bioTemplate.setVersion(tmpVersion);
					//模板号
					bioTemplate.setTemplateNo(Short.parseShort(templateNo));
					persBioTemplateBiz.save(bioTemplate);
				}
				JSONObject json = new JSONObject();
				json.put("id", person.getId());
				// The notification carries only the person id and is sent for both updates and
				// inserts.
				PropertiesUtil.sendWebRequest("acc_bioTemplate/addBioTemplate",json);
				//成功
				successJson.put(new JSONObject().put("personPin", personPin).put("templateNo", templateNo).put("bioType", bioType));
			}
			else{
				//失败：人员不存在
				ret = "-200";
				failJson.put(new JSONObject().put("personPin", personPin).put("templateNo", templateNo).put("bioType", bioType));
				log.error(interName+retValue.toString()+"----"+jsonObject.toString());
			}
			// These keys are rewritten on every pass, so if a later item throws, the entries
			// gathered so far stay in the response next to ret "-202".
			retValue.put("ret", ret);
			retValue.put("success", successJson);
			retValue.put("fail", failJson);
		}
	}catch(Exception e){
		ret="-202";
		retValue.put("ret", ret);
		log.error(interName+retValue.toString()+"----"+jsonObject.toString());
		log.error("",e);
	}finally{
		// Runs even after an exception, so every response carries the op tag.
		retValue.put("op", "bioTemplate:addBioTemplate");
	}
	return retValue.toString();
	}
	
	//删除人事生物信息
	 @POST
	 @Path("/delBioTemplate")
	 @Produces({"application/json"})
	 public String delBioTemplate(JSONObject personJson) throws JSONException{
		 JSONObject retValue=new JSONObject();
			String interName="bioTemplate/delBioTemplate----";
			String ret="0";
			try{
				// "0" is stored first; an empty or missing personPin skips everything and returns
				// "0" with nothing deleted.
				retValue.put("ret", ret);
				String personPin = personJson.optString("personPin","");
				if(!"".equals(personPin)){
					PersPerson person = persPersonBiz.findUniqueByProperty("pin", personPin);
					if(person!=null){
						// getString throws when bioType is missing, which returns "-202".
						String bioType = personJson.getString("bioType");
						//生物模板类型只允许数字
						if(!bioType.matches("\\d*")){
							throw new IllegalArgumentException("bioType");
						}
						// The person id and bioType are placed in quotes in the HQL.
						String sql = String.format("from PersBioTemplate where person.id='%s' and bioType='%s'", person.getId(),bioType);
						String templateNo = "";
						if(personJson.has("templateNo")){
							templateNo = personJson.getString("templateNo");
							//模板号只允许数字列表
							if(!templateNo.matches("[\\d\\s,]*")){
								throw new IllegalArgumentException("templateNo");
							}
							sql = String.format("%s and templateNo in (%s)", sql,templateNo);
						}
						List<PersBioTemplate> bios = persBioTemplateBiz.find(sql);
						// Whatever find returned is deleted; with no matches the list is simply
						// empty.
						persBioTemplateBiz.delete(bios);
						//通知前端删除
						JSONObject json = new JSONObject();
						json.put("id", person.getId());
						// An empty templateNo in the notice means the query matched every template
						// of that type for the person.
						json.put("templateNo", templateNo);
						json.put("bioType", bioType);
						PropertiesUtil.sendWebRequest("acc_bioTemplate/delBioTemplate",json);
					}
					else{
						ret="-200";
						retValue.put("ret", ret);
					}
				}
			}catch(Exception e){
				ret="-202";
				retValue.put("ret", ret);
				log.error(interName+retValue.toString()+"----"+personJson.toString());
				log.error("",e);
			}finally{
				retValue.put("op", "bioTemplate:delBioTemplate");
			}
			return retValue.toString();
	 }
}
