/*
 * Serves the HTTP actions that list, edit, delete, reorder, export and check personnel
 * departments, and builds department trees as JSON. Request parameters and the bound department
 * and deptId fields feed the business layer, and results go back through the inherited writer
 * helpers or as a named page result. Subtree queries walk each department's child list recursively
 * to collect ids or person counts. Caller-supplied id lists pass through checkIdList before they
 * are joined into HQL. The prototype scope gives each request its own instance, so fields such as
 * isItselfOrChild start fresh.
 */
package com.zk.pers.web;

import com.google.common.collect.Lists;
import com.zk.auth.util.AuthOperateUtil;
import com.zk.auth.util.AuthPermUtil;
import com.zk.base.bean.TreeBuilder;
import com.zk.base.bean.TreeItem;
import com.zk.base.util.JSONObjectUtil;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.guard.LicenseUtil;
import com.zk.common.guard.license.bean.Module;
import com.zk.common.guard.license.bean.ModuleBean;
import com.zk.common.util.ExportUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.ExportCrudAction;
import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.util.PersConstUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PersDepartmentAction extends ExportCrudAction<PersDepartment, IPersDepartmentBiz> {
    /**
     * Bound from request parameters such as department.code and department.name; getAll copies it
     * into entity, and edit, isExist and isItself read it.
     */
    private PersDepartment department = new PersDepartment();
    /**
     * Starts true and is only ever set to false by isChild, so one matching node in the subtree
     * decides the answer.
     */
    private boolean isItselfOrChild = true;
    /**
     * When set, getAll narrows the listing to this department and its normal-status descendants.
     */
    private Integer deptId;

    @Autowired
    private IPersPersonBiz persPersonBiz;

    @Autowired
    private IPersDepartmentBiz persDepartmentBiz;

    @Override
    public String getAll() {
        // Falls back to the newest updates first only when the client sent no sort column.
        if ("".equals(pager.getOrderBy())) {
            pager.setOrderBy("updateTime");
            pager.setOrderType("desc");
        }
        pager.putConnectHql(" and e.status = 0");
        if (deptId != null) {
            PersDepartment dept = biz.get(deptId);
            if (dept != null) {
                // Builds an HQL in-list. The root id is seeded here and, if it is normal, appended
                // again by getAllChildDepts, for example (5,5,7), which the in clause accepts. A
                // hidden root still appears once, but its hidden children do not.
                StringBuffer deptIds = new StringBuffer("(" + dept.getId());
                deptIds = getAllChildDepts(deptIds, dept);

                deptIds.append(")");
                pager.putConnectHql(" and e.id in " + deptIds.toString());
            }
        }

        String filterIds = request.getParameter("filterIds");
        if (filterIds != null && !"".equals(filterIds)) {
            // Both id lists go through checkIdList first, so anything other than comma-separated
            // integers aborts the request with an exception instead of reaching the query.
            pager.putConnectHql(" and e.id not in(" + checkIdList(filterIds) + ") ");
        }

        String empIds = request.getParameter("findEmpIds");
        if (empIds != null && !"".equals(empIds)) {
            pager.putConnectHql(" and e.id in(" + checkIdList(empIds) + ") ");
        }
        // The bound form object becomes the search entity before the inherited query runs.
        entity = department;
        return super.getAll();
    }

    public String getDeptCounts() {
        long count = biz.getDeptCountsByStatus();
        retStr = "ok";
        writerRetData(retStr, msgStr, count);
        return null;
    }

    /**
     * Sums person counts over a subtree. A normal department takes its own count from the map,
     * with a missing key giving 0, and a hidden one keeps the passed-in value. Every child's total
     * is then added recursively. Example: normal A with 3 people, normal child B with 2, hidden
     * child C with 5 and C's normal child D with 1 gives 3+2+(0+1)=6. With an empty map the passed
     * count is returned unchanged.
     */
    private int getAllChildDeptsCount(HashMap<Integer, Integer> deptPersonCount, PersDepartment dept, int count) {
        if (deptPersonCount.size() > 0) {
            if (dept.getStatus() == PersConstUtil.DEPT_NORMAL) {
                count = (deptPersonCount.get(dept.getId()) == null) ? 0 : deptPersonCount.get(dept.getId());
            }

            List<PersDepartment> childDepts = dept.getChildDeptList();
            if (childDepts.size() > 0) {
                for (PersDepartment persDepartment : childDepts) {
                    count += getAllChildDeptsCount(deptPersonCount, persDepartment, 0);
                }
            }
        }
        return count;
    }

    /**
     * Depth-first walk that appends ",id" for each normal-status department and mutates the given
     * buffer in place. A hidden department is skipped, but its descendants are still visited.
     */
    private StringBuffer getAllChildDepts(StringBuffer deptIds, PersDepartment dept) {
        if (dept.getStatus() == PersConstUtil.DEPT_NORMAL) {
            deptIds.append("," + dept.getId());
        }
        List<PersDepartment> childDepts = dept.getChildDeptList();
        if (childDepts.size() > 0) {
            for (PersDepartment persDepartment : childDepts) {
                getAllChildDepts(deptIds, persDepartment);
            }
        }
        return deptIds;
    }

    // 修改或新建， 如果id 为空则是新建
    @LogRequest(requestParams = "department.code/department.name/department.sortNo")
    public String edit() {
        // The license quota applies only to new departments, because edits of existing ones carry
        // an id.
        if (Validator.isNull(department.getId())) {
            //新建时判断授权是否超 过额定的数量
            int departmentSize = biz.getIdCountByCode();
            ModuleBean moduleBean = LicenseUtil.getLicenseContext().getLicenseModule("systemdepartment");// 获取产品模块license
            Boolean licenseResult = false;
            int count = 0;
            if (moduleBean.licenseAvaiable()) {
                count = LicenseUtil.getLicenseContext().getControlCount(Module.MODULE_SYSTEM_DEPARTMENT);
                // Strict less-than: with a quota of 50, an existing count of 49 allows one more
                // and 50 rejects.
                if (departmentSize < count) {
                    licenseResult = true;
                }
            } else {
                count = LicenseUtil.getTrialControlCount("systemdepartment");
                if (departmentSize < count) {
                    licenseResult = true;
                }
            }
            if (!licenseResult) {
                throw new ZKBusinessException(PageUtil.i18n("${common_license_maxCount}"));
            }
        }
        // A parent object without an id is dropped so that the department is saved as top-level
        // rather than pointing at a blank parent.
        if (department.getParentDept() == null || department.getParentDept().getId() == null)
            department.setParentDept(null);
        department.setCreateOperator(AuthPermUtil.getUsername());
        biz.editDept(department);
        retStr = "ok";
        writerRetResult(retStr, msgStr);
        return null;
    }

    @LogRequest(requestParams = "ids")
    public String del() {
        boolean op = true;
        String ids = request.getParameter("ids");
        String[] idArr = ids.split(",");
        // The whole batch is refused if any id is protected: department 1 always, and the
        // department coded hotel when the hotel module is present. Nothing is deleted partially.
        for (String id : idArr) {
            if ("1".equals(id)) {
                op = false;
                break;
            } else {
                if (AuthOperateUtil.isExistInSystemModule("hotel")) {//根据是否有授权hotel模块的权限判断，是否是初始化数据
                    PersDepartment tempDept = biz.get(Integer.parseInt(id));
                    if ("hotel".equals(tempDept.getCode())) {
                        op = false;
                        break;
                    }
                }
            }
        }
        if (op) {
            biz.delById(idArr);
            retStr = "ok";
        } else {
            retStr = "400";
            msgStr = "${common_prompt_initDataCanNotDel}";
        }
        writerRetResult(retStr, msgStr);
        return null;
    }

    /**
     * 部门信息导出，从页面获取相关参数，查询部门，
     * 并按照要求导出需要的字段。
     */
    @LogProp
    public String export() {
        try {
            List<PersDepartment> persDepartmentList = null;
            // 设置不同字段的处理方式
            Map<String, String> map = new HashMap<String, String>();
            // A template request exports no rows and only renames the sheet, while a data export
            // rebuilds the list query from the page's conditions.
            if (!"true".equals(request.getParameter("isTemplate"))) {
                // 获取查询条件
                String queryConditions = request.getParameter("queryConditions");
                String hql = SQLUtil.getHQL("pers.cardAction.getAllDept");
                hql += AuthPermUtil.getFilterHqlByUser(PersDepartment.class, "e");
                List<String> params = new ArrayList<String>();
                // Guarantees a deterministic order, id descending, when the page sent no sort.
                if (!queryConditions.contains("sort")) {
                    queryConditions = queryConditions + "&sortName=id&sortOrder=desc";
                }
                String treeId = request.getParameter("treeId"); //监测treeId 是否有值
                // treeId carries the selected tree node after "&deptId=", and the export is then
                // limited to that subtree, built the same way as in getAll.
                if (treeId.contains("&deptId=")) {
                    String deptId = treeId.split("&deptId=")[1];
                    PersDepartment dept = persDepartmentBiz.get(Integer.valueOf(deptId));
                    StringBuffer deptIds = new StringBuffer("(" + dept.getId());
                    deptIds = getAllChildDepts(deptIds, dept);

                    deptIds.append(")");
                    hql += " and e.id in" + deptIds.toString();
                }

                hql = ExportUtil.packageHQL(queryConditions, params, hql);
                persDepartmentList = getDataSource(hql);
                // dateLong表示时间类型
                map.put("createTime", "dateLong");
            } else {
                request.getParameterMap().put("tableNameParam", new String[]{PageUtil.i18n("${pers_export_deptTemplateFileName}")});
                persDepartmentList = Lists.newArrayList();
            }
            return exportNew(persDepartmentList, map, null, null);
        } catch (Exception e) {
            // Marks the export as failed and answers 400 before rethrowing, so the client gets a
            // response even though the exception propagates.
            exportResult = 2;
            retStr = "400";
            logger.error("", e);
            writerRetResult(retStr, msgStr);
            throw new RuntimeException(e);
        }

    }

    /**
     * Passes the delete precheck from the business layer straight through; its map supplies the
     * ret, msg and data keys.
     */
    public String isMayDel() {
        String ids = request.getParameter("ids");
        String[] idArr = ids.split(",");
        Map<String, String> retMap = biz.isMayDel(idArr);
        retStr = retMap.get("ret");
        msgStr = retMap.get("msg");
        dataObj = retMap.get("data");
        writerRetData(retStr, msgStr, dataObj);
        return null;
    }

    public String getDeparts() throws Exception {
        List<PersDepartment> list = new ArrayList<PersDepartment>();
        list.add(new PersDepartment(1, "2", "test"));
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = null;
        for (PersDepartment department : list) {
            jsonObject = new JSONObject();
            jsonObject.put("id", department.getId());
            jsonObject.put("name", department.getName());
            jsonObject.put("code", department.getCode());
            jsonArray.put(jsonObject);
        }
        printWriter(jsonArray);
        return null;
    }

    @Override
    public String getById() {
        try {
            int id = Integer.parseInt(request.getParameter("id"));
            PersDepartment tempDepartment = biz.get(id);
            request.setAttribute("tempDepartment", tempDepartment);

            //获取到父部门的父部门的名称，deptCallData为在树中的节点定位提供条件
            StringBuffer deptCallData = new StringBuffer();
            if (null != tempDepartment.getParentDept()) {
                if (null == tempDepartment.getParentDept().getParentDept()) {
                    deptCallData.append(tempDepartment.getParentDept().getId() + "^" +
                            tempDepartment.getParentDept().getName() + "^" + -999
                            + ",");
                } else {
                    deptCallData.append(tempDepartment.getParentDept().getId() + "^" +
                            tempDepartment.getParentDept().getName() + "^" +
                            tempDepartment.getParentDept().getParentDept().getId() + ",");
                }
            }
            // Strips the trailing comma that each append leaves.
            request.setAttribute("deptCallData", "".equals(deptCallData.toString()) ? "" : deptCallData.substring(0, deptCallData.length() - 1));
        } catch (Exception e) {
            logger.error("", e);
        }
        request.setAttribute("editPage", true);
        return "editPage";
    }

    /**
     * 根据部门ID获得其同级的部门信息
     */
    public String getChildDepByParentId() {
        try {
            String idStr = request.getParameter("Id");
            int id = Integer.parseInt(idStr);
            PersDepartment tempDepartment = biz.get(id);
            StringBuffer hql = new StringBuffer(SQLUtil.getHQL("pers.cardAction.getAllDept")); //查询所有部门
            if (tempDepartment.getParentDept() != null) {
                int parentId = tempDepartment.getParentDept().getId();
                hql.append(" and parentDept.id = '" + parentId + "'");
            } else {
                hql.append(" and parentDept.id is null");
            }
            hql.append(" order by sortNo, id");
            List<PersDepartment> persDepartmentList = biz.find(hql.toString());
            request.setAttribute("persDepartmentList", persDepartmentList);
            request.setAttribute("editPage", true);
        } catch (Exception e) {
            logger.error("", e);
        }
        return "editDepartTree";
    }

    // 部门上移
    public String setDepartmentUp() {
        try {
            String id = request.getParameter("id");
            // Department 1 is never moved, yet the response still reports ok.
            if (!id.equals("1")) {
                biz.setDepartmentUp(Integer.parseInt(id));
            }
            retStr = "ok";
        } catch (Exception e) {
            retStr = "400";
            logger.error("", e);
            throw new RuntimeException(e);
        } finally {
            // Runs even when the move throws, so the client always receives a result before the
            // exception propagates.
            writerRetResult(retStr, msgStr);
        }
        return null;
    }

    // 部门下移
    public String setDepartmentDown() {
        String id = request.getParameter("id");
        // Same guard as the move up, but here a failure propagates without any result being
        // written.
        if (!id.equals("1")) {
            biz.setDepartmentDown(Integer.parseInt(id));
        }
        retStr = "ok";
        writerRetResult(retStr, msgStr);
        return null;
    }

    public String getAllJsonData() throws Exception {
        List<PersDepartment> departmentList = biz.getAll();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = null;
        for (PersDepartment department : departmentList) {
            jsonObject = new JSONObject();
            jsonObject.put("id", department.getId());
            jsonObject.put("name", department.getName());
            jsonObject.put("code", department.getCode());
            jsonArray.put(jsonObject);
        }
        printWriter(jsonArray);
        return null;
    }


    /**
     * 返回部门树列表
     */

    public String getDeptTreeJson() throws Exception {
        printWriter(createDepartTree(false));
        return null;
    }

    public String getAllDeptTreeJson() throws Exception {
        StringBuffer initHqlBuffer = new StringBuffer("from PersDepartment e where 1=1");
        printWriter(createDepartJson(false, initHqlBuffer));
        return null;
    }

    public String getDefaultDeptTreeIds() throws Exception {
        // Collects hidden departments as ",3,8,", so each id is enclosed by commas. An empty
        // result yields a lone ",".
        List<PersDepartment> deptList = biz.findBy("status", PersConstUtil.DEPT_HIDDEN);
        String defIds = ",";
        JSONObject jsonObj = new JSONObject();
        for (PersDepartment dept : deptList) {
            defIds += dept.getId() + ",";
        }
        jsonObj.put("ids", defIds);
        printWriter(jsonObj);
        return null;
    }

    /**
     * Builds child nodes for curDept, matching parents by object identity, so the list must hold
     * the same instances that the parents reference. A null curDept takes every department. In
     * dynamic mode each node only flags whether it has children, and otherwise children are nested
     * recursively and opened.
     */
    public JSONArray getSubDeptJson(List<PersDepartment> deptList, PersDepartment curDept, boolean dynamic,
                                    String filterId) throws JSONException {
        JSONArray subDeptArray = new JSONArray();
        PersDepartment dept = null;
        JSONObject subDeptJson = null;
        for (Iterator<PersDepartment> it = deptList.iterator(); it.hasNext(); ) {
            dept = it.next();
            if (dept.getParentDept() == curDept || curDept == null) {
                subDeptJson = new JSONObject();
                subDeptJson.put("id", dept.getId());
                subDeptJson.put("text", dept.getName());
                if (dynamic) {
                    int deptCount = dept.getChildDeptList().size();
                    // 唯一的子部门就是被过滤的部门时，视为没有子部门
                    if (deptCount > 0) {
                        // A department whose only child is the filtered-out one is shown as a
                        // leaf.
                        if (deptCount == 1 && dept.getChildDeptList().get(0).getId() == Integer.parseInt(filterId))
                            subDeptJson.put("child", 0);
                        else subDeptJson.put("child", 1);
                    } else {
                        subDeptJson.put("child", 0);
                    }
                } else {
                    if (dept.getChildDeptList().size() > 0) {
                        JSONArray subArray = getSubDeptJson(deptList, dept, dynamic, filterId);
                        subDeptJson.put("open", 1);
                        subDeptJson.put("item", subArray);
                    }
                }
                subDeptArray.put(subDeptJson);
            }
        }
        return subDeptArray;
    }

    public String getDeptPersonCountTreeJson() throws Exception {
        printWriter(createDepartTree(true));
        return null;
    }

    private JSONObject createDepartTree(boolean showPersonCount) throws JSONException {
        StringBuffer initHqlBuffer = new StringBuffer(SQLUtil.getHQL("pers.cardAction.getAllDept")); //查询所有部门
        return createDepartJson(showPersonCount, initHqlBuffer);
    }

    private JSONObject createDepartJson(boolean showPersonCount, StringBuffer initHqlBuffer) throws JSONException {
        String deptId = request.getParameter("id");
        String filterId = request.getParameter("filterId");
        // A missing exceptDeptCode becomes an empty string, so the later blank check skips the
        // filter.
        String exceptDeptCode = request.getParameter("exceptDeptCode") == null ? "" : request.getParameter("exceptDeptCode");

        List<TreeItem> items = new ArrayList<TreeItem>();
        initHqlBuffer.append(AuthPermUtil.getFilterHqlByUser(PersDepartment.class, "e"));
        // A deptId of 0 or blank means the whole tree rather than one parent's children.
        if (StringUtils.isNotBlank(deptId) && !"0".equals(deptId)) {
            initHqlBuffer.append(" and parentDept.id=" + Integer.parseInt(deptId.trim()));
        }
        if (StringUtils.isNotBlank(filterId)) {
            initHqlBuffer.append(" and id not in (" + checkIdList(filterId) + ")");
        }
        if (StringUtils.isNotBlank(exceptDeptCode)) {
            // Single quotes are doubled so that the code stays one HQL string literal.
            initHqlBuffer.append(" and code != '" + exceptDeptCode.replace("'", "''") + "'");
        }
        initHqlBuffer.append("order by id");
        List<PersDepartment> deptList = biz.find(initHqlBuffer.toString());
        HashMap<Integer, Integer> deptPersonCount = null;
        if (showPersonCount)
            deptPersonCount = biz.getDeptPersonCount();
        // Uses the natural ordering of PersDepartment to fix sibling order before the tree is
        // built.
        Collections.sort(deptList);
        // 以下是将数据库中的数据转化为树列表格式数据
        TreeItem item = null;
        TreeItem pItem = null;
        for (PersDepartment persDepartment : deptList) {
            item = new TreeItem();
            item.setId(persDepartment.getId());
            // 是否统计部门下人员数量
            if (showPersonCount)
                item.setText(persDepartment.getName() + "(" + getAllChildDeptsCount(deptPersonCount, persDepartment, 0) + ")");
            else
                item.setText(persDepartment.getName());
            item.setOpen(1);
            pItem = null;

            // Only the parent id is needed here, because TreeBuilder links items by id.
            if (persDepartment.getParentDept() != null)
                pItem = new TreeItem(persDepartment.getParentDept().getId());
            else {
                //没有父部门的节点挂到id为-1的节点下，-1节点本身没有父节点
                if (persDepartment.getId() != -1)
                    pItem = new TreeItem(-1);
            }

            item.setParent(pItem);

            items.add(item);
        }
        // Turns the flat list, linked through parent ids, into nested items, and the result is
        // wrapped under a root object with id 0.
        items = TreeBuilder.newTreeBuilder(TreeItem.class, Integer.class).buildToTreeList(items);
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("id", 0);
        jsonObj.put("item", JSONObjectUtil.listToArray(items));
        return jsonObj;
    }

    // 只允许逗号分隔的数字id拼入查询语句
    private String checkIdList(String ids) {
        String trimmed = ids.trim();
        // Accepts only optionally negative integers separated by commas, with spaces allowed
        // around the commas. For example, "3, 4,-1" passes and "3;4" throws.
        if (!trimmed.matches("-?\\d+(\\s*,\\s*-?\\d+)*")) {
            throw new IllegalArgumentException("invalid id list");
        }
        return trimmed;
    }

    // 验证部门编号是否存在，不能重复
    public String isExist() {
        // Inverted so that true tells the page the code is still free.
        isExist = !biz.isExist(department);
        writerRetResult(isExist);
        return null;
    }

    // 验证部门名称是否存在，不能重复
    public String isDepartmentNameExist() {
        String name = request.getParameter("name");
        String parentDeptId = request.getParameter("parentDeptId");
        String idStr = request.getParameter("id");
        Integer id = null;
        // The id is optional and, when given, excludes the department itself, so saving an
        // unchanged name does not count as a duplicate.
        if (Validator.isNotNull(idStr)) {
            id = Integer.parseInt(idStr);
        }
        //通过名称、父部门，查询相同名称部门，id可传可不传，
        // 编辑部门时传入id，避免与自身重复，名称未修改时也能保存成功
        PersDepartment parentDept = null;
        if (Validator.isNotNull(parentDeptId)) {
            parentDept = biz.get(Integer.parseInt(parentDeptId));
        }
        boolean nameExist = false;
        // Any same-named department under the same parent, or among top-level ones when there is
        // no parent, is a conflict. The page receives true only when none exists.
        List<PersDepartment> departmentList = biz.getDeptByNameAndParentFilterId(name, parentDept, id);
        if (departmentList.size() > 0) {
            nameExist = true;
        }
        writerRetResult(!nameExist);
        return null;
    }

    // 检查父部门是否是自己
    public String isItself() {
        String id = request.getParameter("id");// 当前的id
        if (id != null) {
            // Requires the bound department to carry a parent id, because the form's chosen parent
            // is looked up here.
            PersDepartment parentDept = biz.get(department.getParentDept().getId());//根据当前父部门ID获取父部门信息
            // A top-level parent that is not the department itself is accepted without walking the
            // tree. Otherwise the department's own subtree is searched for the chosen parent.
            if (null == parentDept.getParentDept() && parentDept.getId() != Integer.parseInt(id)) {//如果父部门的父部门为-999 且父部门不是本身
                isItselfOrChild = true;
            } else {
                isChild(Integer.parseInt(id));
            }

        }
        writerRetResult(isItselfOrChild);
        return null;
    }

    /**
     * Recursively visits the department with this id and all its descendants through fresh
     * lookups, and clears isItselfOrChild when any of them is the chosen parent. The department
     * itself is included, so choosing itself also fails.
     */
    private boolean isChild(int id) {

        PersDepartment dept = biz.get(id);
        List<PersDepartment> childDepts = dept.getChildDeptList();
        if (childDepts.size() != 0) {
            for (PersDepartment dept1 : childDepts) {
                isChild(dept1.getId());
            }
        }
        if (dept.getId().equals(department.getParentDept().getId()))
            isItselfOrChild = false;
        return isItselfOrChild;
    }


    // --------------------------------获取，设置
    public PersDepartment getDepartment() {
        return department;
    }

    public void setDepartment(PersDepartment department) {
        this.department = department;
    }

    public Integer getDeptId() {
        return deptId;
    }

    public void setDeptId(Integer deptId) {
        this.deptId = deptId;
    }
}
