/*
 * Web action for the custom personnel attribute definitions: it lists, edits, deletes and
 * validates them, and proposes defaults for new ones. Attributes whose sqlStr is "init" are
 * built-in and are shown under a localized label built from their attrName, so name search and the
 * duplicate-name check compare against that label. The default position and field index for a new
 * attribute are derived from the attributes already stored. Most handlers write their result to
 * the response and return null instead of a view name.
 */
package com.zk.pers.web;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.PageUtil;
import com.zk.common.util.StringUtil;
import com.zk.common.web.ExportCrudAction;
import com.zk.pers.biz.IPersAttributeBiz;
import com.zk.pers.biz.IPersAttributeExtBiz;
import com.zk.pers.entity.PersAttribute;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 
 * 描述: 人员关键字段定义
 */
@Controller
@Scope("prototype")
public class PersAttributeDefinitionAction extends ExportCrudAction<PersAttribute,IPersAttributeBiz>{
	/**
	 * Holds the submitted attribute; getAll also uses it as the listing filter and passes it to
	 * the base class as entity.
	 */
	private PersAttribute perAttrDef = new PersAttribute();
	@Autowired
	private IPersAttributeExtBiz persAttributeExtBiz;
	
	@Override
	public String getAll() {
		// Name search has to match built-in attributes by their localized label as well as by
		// stored name, so those attributes are fetched first.
		List<PersAttribute> initAttrList = biz.findBy("sqlStr","init");
		if (StringUtils.isNoneBlank(perAttrDef.getAttrName())) {
			List<Integer> idList = biz.getIdByAttrName(perAttrDef.getAttrName());
			for (PersAttribute initAttr: initAttrList) {
				if (PageUtil.i18n("${pers_attr_"+initAttr.getAttrName()+"}").toLowerCase().contains(perAttrDef.getAttrName().toLowerCase())) {
					idList.add(initAttr.getId());
				}
			}
			if (idList.size()>0) {
				// When any id matched, the name filter is cleared and the match becomes an id
				// condition instead: ids [3, 7] turn into " and e.id in (3, 7)". When none
				// matched, the raw name filter is left in place.
				perAttrDef.setAttrName("");
				pager.putConnectHql(" and e.id in "+ idList.toString().replace("[", "(").replace("]", ")"));
			}
		}
		pager.setOrderBy("positionX,positionY");
		entity = perAttrDef;
		return super.getAll();
	}
	/**
	 * 功能说明:获得所有Attr属性返回map{filedIndex，attrName}
	 */
	public void getAllPersAttrs() {
		List<PersAttribute> persAttrs = biz.getAll();
		// The JSON maps each field index to its display name. Two attributes with the same index
		// would leave only the later one.
		HashMap<Integer,String> map = Maps.newHashMap();
		for (PersAttribute persAttr:persAttrs) {
			String attrName = persAttr.getAttrName();
			if("init".equals(persAttr.getSqlStr())){
				attrName = PageUtil.i18n("${pers_attr_"+attrName+"}");
			}
			map.put(persAttr.getFiledIndex(), attrName);
		}
		writerRetData(retStr, msgStr, new Gson().toJson(map));
	}
 	
	/**
	 * 功能说明: 编辑关键字段属性
	 */
	@LogRequest(requestParams = "perAttrDef.id/perAttrDef.attrName")
	public String edit(){
		biz.edit(perAttrDef);
		writerRetResult(retStr, msgStr);
		return null;
	}

	@Override
	public String getById(){
		PersAttribute tempPersAttrDef = null;
		String id = request.getParameter("id");
		if (StringUtils.isNotBlank(id)) {
			tempPersAttrDef = biz.get(Integer.valueOf(id));
		}
		request.setAttribute("maxLimit", false);
		if (tempPersAttrDef == null || tempPersAttrDef.getId() == null) {
			List<PersAttribute> attList = biz.getAll();
			// Reaching 32 attributes sets maxLimit only for an add request, and the page is still
			// returned.
			if ("add".equals(request.getParameter("type")) && attList.size()>=32) {
				request.setAttribute("maxLimit", true);
			}
			//新建时确定默认字段序号和默认位置
			Map<Integer,List<Integer>> rowMap = Maps.newHashMap();
			Integer defaultX = 0;
			Integer defaultY = 0;
			Integer maxPositionX = 2;
			Integer defFiledIndex = 1;
			List<Integer> filedIndexs = Lists.newArrayList();
			for(PersAttribute attr:attList){
				if(rowMap.get(attr.getPositionX()) == null ){
					List<Integer> cols = Lists.newArrayList();
					cols.add(attr.getPositionY());
					rowMap.put(attr.getPositionX(), cols);
				}else {
					rowMap.get(attr.getPositionX()).add(attr.getPositionY());
				}
				filedIndexs.add(attr.getFiledIndex());
			}
			for(Integer key:rowMap.keySet()){
				// The lowest row with exactly one occupied column is picked, and the free column
				// is the other of 1 and 2. With rows 1 → {1,2} and 3 → {2}, the result is row 3,
				// column 1.
				if(rowMap.get(key).size()==1 && (defaultX==0||key<defaultX)){
					defaultX = key;
					defaultY = rowMap.get(key).get(0)==1?2:1;
				}
				
				// maxPositionX starts at 2, so when no row has a free column the fallback row is
				// at least 3, or the highest row plus one.
				if(key > maxPositionX){
					maxPositionX = key;
				}
			}
			
			Collections.sort(filedIndexs);
			for(Integer index:filedIndexs){
				// Finds the first gap in the sorted indexes: [1,2,4] raises the default from 1 to
				// 3, stops at 4, and gives 3.
				if(index-1 < defFiledIndex){
					defFiledIndex++;
				}else {
					break;
				}
			}
			
			if(defaultX != 0 && defaultY != 0){
				request.setAttribute("defaultX", defaultX);
				request.setAttribute("defaultY",defaultY);
			}else {
				request.setAttribute("defaultX", maxPositionX+1);
				request.setAttribute("defaultY",1);
			}
			request.setAttribute("defFiledIndex",defFiledIndex);
			return "editPage";
		}
		request.setAttribute("tempPersAttrDef", tempPersAttrDef );
		request.setAttribute("editPage", true);
		return "editPage";
	}
	/** 
	 * 功能说明:字段名是否已存在
	 * @return 空
	 */
	public String isPersAttributeExist(){
		String id = request.getParameter("id");
		String attrName = request.getParameter("showName");
		if (attrName != null ) {
			// isExist ends up true when the name is still free. Another attribute, with a
			// different id, showing the same name sets it to false, and the id test keeps a record
			// from clashing with itself while it is edited.
			isExist = true;
			List<PersAttribute> attrList = biz.getAllAttributes();
			for (PersAttribute attr : attrList) {
				String attributeName;
				if("init".equals(attr.getSqlStr())){
					attributeName = PageUtil.i18n("${pers_attr_"+attr.getAttrName()+"}");
				}else {
					attributeName = attr.getAttrName();
				}
				if (attrName.equals(attributeName) && !attr.getId().toString().equals(id)) {
					isExist = false;
					break;
				}
			}
		} else
			isExist = !biz.isExist(perAttrDef);
		writerRetResult(isExist);
		return null;
	}

	/**
	 * 功能说明:判断attrName是否为初始化字段名
	 */
	public String isInitAttrName(){
		String attrName = request.getParameter("attrName");
		if (attrName != null ) {
			isExist = true;
			// A name equal (after trimming) to a built-in attribute name writes false; any other
			// name writes true.
			String[] initAttrArray = "street,nation,emp_type,office_address,office_phone,home_phone,job_title,birthplace,polit_status,country,hire_type,home_address,postcode".split(",");
			for (int i = 0; i < initAttrArray.length; i++) {
				if(attrName.trim().equals(initAttrArray[i])){
					isExist = false;
					break;
				}
			}
		} else {
			isExist = !biz.isExist(perAttrDef);
		}
		writerRetResult(isExist);
		return null;
	}
	/**
	 * 功能说明:检查是否已被使用（员工信息中使用）
	 */
	public String checkUsed(){
		String ids = request.getParameter("ids");
		List<PersAttribute> persAttributes = biz.findIn("id", StringUtil.stringToList(ids));
		// Stops at the first attribute whose field index is in use, writing code 400 with the
		// delete message; otherwise the current retStr and msgStr are written.
		for (PersAttribute persAttr :persAttributes) {
			if (persAttributeExtBiz.checkAttrUsedByFiledIndex(persAttr.getFiledIndex())) {
				msgStr = "${pers_attrDefini_deletemsg}";
				retStr = "400";
				writerRetResult(retStr, msgStr);
				return null;
			}
		}
		writerRetResult(retStr, msgStr);
		return null;
	}

	@LogDB(items = @LogDBItem(entityClass = "PersAttribute", entityFields = "attrName"))
	public String del(){
		String[] ids = request.getParameter("ids").split(",");
		biz.delById(ids);
		writerRetResult(retStr, msgStr);
		return null;
	}
	public String isRowColExist(){
		boolean flag = true;
		String id = request.getParameter("id");
		String positionX = request.getParameter("positionX");
		String positionY = request.getParameter("positionY");
		// Non-numeric coordinates throw NumberFormatException from parseInt. Missing or empty
		// coordinates skip the check and write true.
		if(positionX != null && !positionX.equals("") && positionY != null && !positionY.equals("")){
			String[] parameArray = {"positionX","positionY"};
			Object[] parameValueArray = {Integer.parseInt(positionX),Integer.parseInt(positionY)};
			List<PersAttribute> persAttributeList= biz.findBy(parameArray, parameValueArray);
			for(PersAttribute persAttribute:persAttributeList){
				// Any other attribute at the same row and column makes the result false.
				if(!persAttribute.getId().toString().equals(id)){
					flag = false;
				}
			}
		}
		printWriter(flag);
		return null;
	}

	public PersAttribute getPerAttrDef() {
		return perAttrDef;
	}

	public void setPerAttrDef(PersAttribute perAttrDef) {
		this.perAttrDef = perAttrDef;
	}
}
