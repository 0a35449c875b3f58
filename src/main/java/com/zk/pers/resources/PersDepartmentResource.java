/*
 * Serves department endpoints that create, update or delete PersDepartment rows through an
 * injected IBaseBiz. editPersDepartment maps the whole request onto an entity with Gson and merges
 * it. edit finds or creates a department by its code and links the parent by parent_code. delByIds
 * deletes by an id list or by a single code and refuses the root id 1. Replies are single-quoted
 * strings holding a ret code and the affected id.
 */
package com.zk.pers.resources;

import com.google.gson.Gson;
import com.zk.common.biz.IBaseBiz;
import com.zk.common.util.CheckCharacter;
import com.zk.pers.entity.PersDepartment;

import java.sql.Timestamp;
import java.util.Date;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.stereotype.Component;

@Component
@Path("department")
public class PersDepartmentResource {
    /**
     * Not autowired; it is set only through setBaseBiz.
     */
    private IBaseBiz baseBiz;
    private static Logger log = Logger.getLogger(PersDepartmentResource.class);
    @POST
    @Path("editPersDepartment")
    @Produces({"application/json"})
    public String editDepartment(JSONObject json) {
        //保存部门信息
    	System.out.println(json.toString());
    	PersDepartment department=null;
    	try {
    		json = CheckCharacter.removeNull(json);
    		Gson gson=new Gson();
            department=gson.fromJson(json.toString(), PersDepartment.class);
            // createTime is overwritten on every call, even when the merge updates a department
            // that already exists.
            department.setCreateTime(new Timestamp(new Date().getTime()));
            if(department.getParentDept()!=null){
        		// A parent id of 0 means no parent, so the link is cleared before merge.
        		if(department.getParentDept().getId()==0){
        			department.setParentDept(null);
        		}
        	}
            // merge returns the managed instance, and its id is the one reported.
            department = (PersDepartment)baseBiz.merge(department);
		} catch (Exception e) {
			log.error("",e);
			log.error("editPersDepartment:-2----"+json.toString());
			return "{'ret':'-2','id':'','op':'department:editPersDepartment'}";
		}
		return "{'ret':'0','id':'"+department.getId()+"','op':'department:editPersDepartment'}";
    }

    @POST
    @Path("edit")
    @Produces({"application/json"})
    public String edit(JSONObject json) {
    	PersDepartment department = null;
    	try {
	    	// Without "code" the lookup uses "" as the code.
	    	String deptCode=json.has("code") ? json.get("code").toString() : "";
	    	department=baseBiz.get(PersDepartment.class, "code", deptCode)!=null?((PersDepartment)baseBiz.get(PersDepartment.class, "code", deptCode)):new PersDepartment();
	    	// When name is absent, the stored name is kept; a new department then has a null name.
	    	String deptName=json.has("name") ? json.get("name").toString() : department.getName();
	    	department.setName(deptName);
	    	department.setCode(deptCode);
	    	if(department.getId()==null)department.setCreateTime(new Timestamp(new Date().getTime()));
	    	// The parent is cleared when the current parent's id is 0, or when parent_code is
	    	// given but no department has that code; without parent_code the parent stays as it
	    	// was.
	    	if((department.getParentDept()!=null && department.getParentDept().getId()==0)
	    			|| (json.has("parent_code") && baseBiz.get(PersDepartment.class, "code", json.get("parent_code"))==null)){
	    		department.setParentDept(null);
	    	}else if(json.has("parent_code")){
	    		department.setParentDept((PersDepartment)(baseBiz.get(PersDepartment.class, "code", json.get("parent_code"))));
	    	}
	    	department = (PersDepartment) baseBiz.merge(department);
    	} catch(Exception e) {
    		log.error("",e);
			log.error("edit:-2----"+json.toString());
			return "{'ret':'-2','id':'','op':'department:edit'}";
    	}
    	return "{'ret':'0','id':'"+department.getId()+"','op':'department:edit'}";
    }
    @POST
    @Path("delByIds")
    @Produces({"application/json"})
    public String delByIds(JSONObject json) throws Exception {
    	String[] ids = null;
        String idStr="";
        try {
	        // "ids" takes priority over "code"; with neither, idStr stays "" and parseInt below
	        // throws out of the method.
	        if(json.has("ids")){
	        	idStr=json.getString("ids");
	        }else if(json.has("code")){
	        	// An unknown code makes get return null; the NullPointerException is caught and
	        	// gives -13.
	        	idStr = ((PersDepartment)baseBiz.get(PersDepartment.class, "code", json.get("code"))).getId().toString();
	        }
	        ids=idStr.split(",");
        }catch (JSONException | NullPointerException e) {
        	log.error("",e);
        	log.error("delByIds:fail----"+json.toString());
			return "{'ret':'-13','id':'','op':'department:delByIds'}";
		}
        //根部门不允许删除
        for(String deptIdStr:ids){
        	int deptId= Integer.parseInt(deptIdStr);
        	// One id of 1 anywhere in the list refuses the whole request before anything is
        	// deleted; for example "3,1" returns -11.
        	if(deptId==1)
        	{
        		return "{'ret':'-11','id':'','op':'department:delByIds'}";
        	}
        }
        try {
        	baseBiz.delByIds(PersDepartment.class, ids);
        } catch (Exception e) {
        	log.error("delByIds:-12----"+json.toString());
        	log.error("",e);
			return "{'ret':'-12','id':'','op':'department:delByIds'}";
		}
        // The reply echoes the raw id string, for example "3,4".
        return "{'ret':'0','id':'"+idStr+"','op':'department:delByIds'}";
    }
    public void setBaseBiz(IBaseBiz baseBiz) {
        this.baseBiz = baseBiz;
    }
}
