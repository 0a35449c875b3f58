/*
 * Serves the position (job post) pages: a paged list that can be limited to one position and its
 * whole subtree, a save action with a name check among siblings, deletion with a separate
 * pre-check, and the data for a tree of all positions. When a position is added, isItself and the
 * recursive isChild answer whether the chosen parent is the position itself or one of its
 * descendants. They share the isItselfOrChild field, which starts true and is only ever set to
 * false during one request. Results go to the response through the writer helpers, and most action
 * methods return null.
 */
package com.zk.pers.web;

import com.zk.base.bean.TreeBuilder;
import com.zk.base.bean.TreeItem;
import com.zk.base.util.JSONObjectUtil;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.PageUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.ExportCrudAction;
import com.zk.pers.biz.IPersPositionBiz;
import com.zk.pers.entity.PersPosition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PersPositionAction extends
		ExportCrudAction<PersPosition, IPersPositionBiz> {

	/**
	 * 查询时用于获取该岗位及其所有子岗位
	 */
	private Integer positionId;

	/**
	 * 用于添加岗位时，判断父岗位和子岗位是否相同或父岗位是否为子岗位
	 */
	private boolean isItselfOrChild = true;

	/**
	 * 功能：获取岗位列表数据
	 */
	@Override
	public String getAll() {
		// With no requested sort order, the list shows the newest ids first.
		if ("".equals(pager.getOrderBy())) {
			pager.setOrderBy("id");
			pager.setOrderType("desc");
		}
		if (null!=positionId) {
			PersPosition parentPosition = biz.get(positionId);
			// For positionId 5 with children 7 and 8, the buffer becomes "(5, 5, 7, 8)", which is
			// appended as an "in" condition on e.id.
			StringBuffer positionIds = new StringBuffer("(" + positionId);
			positionIds = getAllChildPositions(positionIds, parentPosition);
			positionIds.append(")");
			pager.putConnectHql(" and e.id in "+positionIds.toString());
		}
		return super.getAll();
	}

	/**
	 * 功能：添加或编辑实体类数据
	 */
	@LogRequest(requestParams = "entity.code/entity.name/entity.sortNo")
	public String edit() {
		// A parent posted with a null id is treated as no parent at all.
		if (entity.getParentPosition()!=null&&
			entity.getParentPosition().getId()==null) {
			entity.setParentPosition(null);
		}
		// Looks for another position with the same name under the same parent, excluding this one
		// by id; any match gives a "400" reply with a message and nothing is saved.
		List<PersPosition> positionList=biz.getPositionByNameAndParentFilterId(entity.getName(),entity.getParentPosition(),entity.getId());
		if (positionList.size() > 0) {
			this.retStr = "400";
			this.msgStr = PageUtil.i18n("${pers_position_nameExist}");
		} else {
			biz.merge(entity);
			this.retStr = "ok";
		}
		writerRetResult(retStr, msgStr);
		return null;
	}
	
	/**
	 * 判断岗位名称是否存在；判断是否具有相同父岗位的岗位下
	 * nameExist--true  name存在 ；nameExist--false name不存在
	 */
	public String isPositionNameExist(){
		String name = request.getParameter("name");
		String parentPositionId = request.getParameter("parentPositionId");
		String idStr = request.getParameter("id");
		Integer id = null;
		if (Validator.isNotNull(idStr)) {
			id= Integer.parseInt(idStr);
		}
		PersPosition parentPosition=null;
		if (Validator.isNotNull(parentPositionId)) {
			parentPosition = biz.get(Integer.parseInt(parentPositionId));
		}
		boolean nameExist = false;
		List<PersPosition> positionList=biz.getPositionByNameAndParentFilterId(name,parentPosition,id);
		if (positionList.size() > 0) {
			nameExist = true;
		}
		// Writes true when the name is free and false when it is already taken.
		writerRetResult(!nameExist);
		return null;
	}

	/**
	 * 功能：删除实体类数据，并记录日志
	 */
	@LogDB(items = @LogDBItem(idsNameInReq = "ids", entityClass = "PersPosition", entityFields = "name"))
	public String del() {
		// The "ids" parameter is a comma-separated list and is required here.
		String[] ids = request.getParameter("ids").split(",");
		biz.delById(ids);
		writerRetResult(retStr, msgStr);
		return null;
	}

	public String isMayDel() {
		String[] ids = request.getParameter("ids").split(",");
		// The biz decides; its "ret", "msg" and "data" entries are passed to the client unchanged.
		Map<String, String> retMap = biz.isMayDel(ids);
		this.retStr = retMap.get("ret");
		this.msgStr = retMap.get("msg");
		this.dataObj = retMap.get("data");
		writerRetData(retStr, msgStr, dataObj);
		return null;
	}

	@Override
	public String getById() {
		// Without an id, the empty edit page is returned for a new position.
		if(null==id){
			return "editPage";
		}
		return super.getById();
	}

	public String isExist() {
		// Writes the inverse of the biz check.
		isExist = !biz.isExist(entity);
		writerRetResult(isExist);
		return null;
	}

	/**
	 * 获取岗位的树结构json数据
	 */
	public String getPositionTreeJson() throws Exception {
		printWriter(createPositionTree());
		return null;
	}
	
	/**
	 * 构建岗位的树数据
	 */
	private JSONObject createPositionTree() throws JSONException {
		StringBuffer initHqlBuffer = new StringBuffer();
		initHqlBuffer.append("from PersPosition e where 1=1 ");
		initHqlBuffer.append("order by id desc");
		List<TreeItem> items = new ArrayList<TreeItem>();
		List<PersPosition> positionList = biz.find(initHqlBuffer.toString());
		// Sorts by PersPosition's own natural ordering, which replaces the query's "id desc"
		// order.
		Collections.sort(positionList);
		TreeItem item = null;
		TreeItem pItem = null;
		for (PersPosition persPosition : positionList) {
			item = new TreeItem();
			item.setId(persPosition.getId());
			item.setText(persPosition.getName());
			item.setOpen(1);
			pItem = null;
			// A position with no parent hangs under a virtual node -1, except the position whose
			// id is -1 itself, which stays a root.
			if (persPosition.getParentPosition() != null) {
				pItem = new TreeItem(persPosition.getParentPosition().getId());
			} else if (persPosition.getId().intValue() != -1) {
				pItem = new TreeItem(Integer.valueOf(-1));
			}
			item.setParent(pItem);
			items.add(item);
		}
		// Links the flat items into nested lists by their parent ids.
		items = TreeBuilder.newTreeBuilder(TreeItem.class, Integer.class)
				.buildToTreeList(items);
		JSONObject jsonObj = new JSONObject();
		// The result has the shape {"id": 0, "item": [...]}.
		jsonObj.put("id", 0);
		jsonObj.put("item", JSONObjectUtil.listToArray(items));
		return jsonObj;
	}
	
	/**
	 * 获取所有的岗位包括子岗位下
	 * 
	 * @param positionIds
	 * @param parentPosition
	 */
	private StringBuffer getAllChildPositions(StringBuffer positionIds,
			PersPosition parentPosition) {
		// Appends the given position's id and then recurses into each child, so the ids come out
		// depth-first.
		if (Validator.isNotNull(parentPosition)) {
			List<PersPosition> childPositionList = parentPosition
					.getChildPositionList();
			positionIds.append(", " + parentPosition.getId());
			if (childPositionList.size()>0) {
				for (PersPosition childPosition : childPositionList) {
					getAllChildPositions(positionIds, childPosition);				
				}
			}
		}
		return positionIds;
	}

	/**
	 * 添加岗位时，判断父岗位和子岗位是否相同
	 */
	public String isItself (){
		String id = request.getParameter("id");
		// Without an "id" parameter the check is skipped and true is written.
		if (id != null) {
			PersPosition parentPosition = biz.get(entity.getParentPosition()
					.getId());//得到父岗位
			// A parent that is itself top-level and differs from the id is accepted at once;
			// otherwise the subtree of the id is searched.
			if (null == parentPosition.getParentPosition()
					&& parentPosition.getId() != Integer.parseInt(id)) {
				isItselfOrChild = true;
			}
			else {
				isChild (Integer.parseInt(id));
			}
		}
		writerRetResult(isItselfOrChild);
		return null;
	}
	
	/**
	 * 功能 判断父岗位是不是子岗位
	 */
	private boolean isChild( int id) {
		PersPosition position = biz.get(id);
		List<PersPosition> childPositions = position.getChildPositionList();
		// Visits the children first and then compares the chosen parent with this node, so a match
		// anywhere in the subtree, the root included, sets the flag to false.
		if (childPositions.size() != 0) {
			for (PersPosition childPosition : childPositions) {
				isChild(childPosition.getId());
			}
		}
		if (Objects.equals(entity.getParentPosition().getId(), position.getId())) {
			isItselfOrChild = false;
		}
		// Callers rely on the shared field rather than this return value.
		return isItselfOrChild;
	}
	
	/**************赋值方法******************/

	public Integer getPositionId() {
		return positionId;
	}

	public void setPositionId(Integer positionId) {
		this.positionId = positionId;
	}
}
