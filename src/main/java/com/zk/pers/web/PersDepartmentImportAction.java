/*
 * Imports departments from an uploaded sheet, whose rows sit in the inherited result array,
 * validating each row, saving new or changed departments and linking each one to its parent.
 * importData reads the column positions from request parameters and runs every row through
 * checkData and in-batch duplicate checks. It then compares the resulting department total with
 * the license limit before anything is written. Saving takes two passes: codes and names first,
 * then parent links resolved against a fresh reload, so that parents created in the same batch are
 * found. Progress and the final HTML message go through ProcessUtil and printWriter, and the
 * shared upload fields are cleared after every call.
 */
package com.zk.pers.web;

import com.zk.auth.util.AuthPermUtil;
import com.zk.common.aop.annotation.LogOperateObject;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.guard.LicenseUtil;
import com.zk.common.guard.license.bean.Module;
import com.zk.common.guard.license.bean.ModuleBean;
import com.zk.common.util.PageUtil;
import com.zk.common.util.ProcessUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.ImportCrudAction;
import com.zk.pers.bean.PersDepartmentBean;
import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.innerinvoke.PersDepartmentInnerInvokeAbstract;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Session scope gives each HTTP session its own instance, so the inherited upload state stays on
 * this object between a user's requests until importData clears it in its finally block.
 */
@Controller
@Scope("session")
@LogOperateObject("PersDepartment")
public class PersDepartmentImportAction extends
        ImportCrudAction<PersDepartment, IPersDepartmentBiz> implements
        Serializable {

    private static final long serialVersionUID = 1L;
    @Autowired
    private PersDepartmentInnerInvokeAbstract persDepartmentInnerInvoke;
    @Autowired
    private IPersDepartmentBiz persDepartmentBiz;

    /**
     * Always returns null; the outcome reaches the page only through the ProcessUtil progress bar
     * and printWriter. Progress runs 0–20% during validation, jumps to 30% after the license check
     * and climbs to 60% while parents are linked.
     */
    @LogProp
    public String importData() {

        ProcessUtil processUtil = new ProcessUtil();
        processUtil.beginProcess("${common_op_startProcessing}<br/>");
        List<String[]> importDataList = new ArrayList<String[]>(); // 用于存储要导入的数据
        // Counts every row after the header, including null rows that the loop below leaves out,
        // and is the denominator for the success and failure totals at the end.
        int importDataCount = result.length - 1; // 要导入的数据条数 (数字首行跳过)
        for (int i = 1; i < result.length; i++) {
            if (null != result[i]) {
                importDataList.add(result[i]);
            }
        }

        try {
            // An upload with only a header row stops here, before any lookup or write.
            if (0 == importDataCount) {
                processUtil
                        .finishProcess("<span style='color:red'>${pers_import_dataIsNull}</span></br>${common_progress_finish}");
                printWriter("<span style='color:red'>${pers_import_dataIsNull}</span>");
                return null;
            }

            // 顶层部门
            String initDataCode = persDepartmentBiz.get(1).getCode();

            // Collects one HTML line per rejected row; if it stays empty, the all-succeeded
            // message can be shown.
            StringBuffer rsBuffer = new StringBuffer(); // 返回给前端的信息
            // Each parameter holds a column position as a numeric string; a non-numeric value or a
            // position past the row's length throws and lands in the generic data-check message of
            // the catch block.
            String codeColumnIndex = request.getParameter("code");
            String nameColumnIndex = request.getParameter("name");
            String parentCodeColumnIndex = request
                    .getParameter("parentCode");
            String parentNameColumnIndex = request
                    .getParameter("parentName");

            // key--部门编码
            Map<String, PersDepartmentBean> persDepartMap = new HashMap<String, PersDepartmentBean>();
            // key--部门名称，value--部门名称
            Map<String, String> persDepartNameMap = new HashMap<String, String>();
            // key--部门名称，value--部门上级编码
            Map<String, String> persDepartParentCodeMap = new HashMap<String, String>();

            // 临时部门
            PersDepartmentBean persDepartmentBean = null;
            String code = "";
            String name = "";
            String parentCode = null;
            String parentName = null;
            String[] departArray = null;
            int rowIndex = 0;
            int total = importDataList.size();
            for (int i = 0; i < importDataList.size(); i++) {
                // Converts the list position into the sheet row shown to the user, e.g.
                // startRowStr "1" and i = 0 give row 2.
                rowIndex = i + 1 + Integer.parseInt(startRowStr);
                departArray = importDataList.get(i);
                code = departArray[Integer.valueOf(codeColumnIndex)];
                name = departArray[Integer.valueOf(nameColumnIndex)];
                // The parent columns are optional: when no column is mapped, parentCode and
                // parentName stay null and the department is imported without a parent.
                parentCode = StringUtils.isNotBlank(parentCodeColumnIndex) ? departArray[Integer
                        .valueOf(parentCodeColumnIndex)]
                        : null;
                parentName = StringUtils.isNotBlank(parentNameColumnIndex) ? departArray[Integer
                        .valueOf(parentNameColumnIndex)]
                        : null;

                // 数据校验
                String checkData = checkData(rowIndex, code, name, parentCode,
                        parentName);
                // A row that fails field validation only adds its message and is never put into
                // the maps, so it is neither saved nor counted as a success.
                if (null != checkData) {
                    rsBuffer.append(checkData + "<br/>");
                } else {
                    // 导入 Excel 中的部门编码是否重复
                    if (persDepartMap.containsKey(code)) {
                        // The first accepted row with a given code wins; a later row with the same
                        // code is reported and dropped.
                        rsBuffer.append(String.format(
                                "<span style='color:red'>"
                                        + PageUtil
                                                .i18n("${pers_import_deptCodeIsRepeat}</span><br/>"),
                                rowIndex, code)
                                + "<br/>");
                        // 导入 Excel 中的同一部门名称的上级部门是否重复
                    } else if (StringUtils.isNotBlank(name)
                            && persDepartNameMap.containsKey(name)
                            && StringUtils.equals(persDepartParentCodeMap.get(name),
                                    parentCode)) {
                        // Rejects a second row with the same name under the same parent code, e.g.
                        // two "Sales" rows under P1. A "Sales" row under P2 is accepted and
                        // replaces the stored parent code for "Sales" with P2, so the map only
                        // remembers the latest parent for each name.
                        rsBuffer.append(String.format(
                                "<span style='color:red'>"
                                        + PageUtil
                                                .i18n("${pers_import_deptNameIsRepeat}</span><br/>"),
                                rowIndex, name)
                                + "<br/>");
                        // 本级编码和上级编码是否相同
                    } else if (StringUtils.isNotBlank(code)
                            && StringUtils.isNotBlank(parentCode)
                            && code.equals(parentCode)) {
                        // A department naming itself as its parent would form a loop, so the row
                        // is refused.
                        rsBuffer.append(String.format(
                                "<span style='color:red'>"
                                        + PageUtil
                                                .i18n("${pers_import_parentDeptIsSelf}</span><br/>"),
                                rowIndex, name)
                                + "<br/>");

                        // 任何节点都不能直接书写顶层部门
                    } else if (StringUtils.isNotBlank(code)
                            && StringUtils.isNotBlank(parentCode)
                            && code.equals(initDataCode)) {
                        // Rejects a row that reuses the code of department 1, the top-level
                        // department, when that row also names a parent; the same code with no
                        // parent passes this check.
                        rsBuffer.append(String.format(
                                "<span style='color:red'>"
                                        + PageUtil
                                                .i18n("${pers_import_notParentDept}</span><br/>"),
                                rowIndex, name)
                                + "<br/>");
                    } else {
                        // 添加一个临时部门对象
                        persDepartmentBean = new PersDepartmentBean();
                        persDepartmentBean.setCode(code);
                        persDepartmentBean.setName(name);
                        persDepartmentBean.setParentCode(parentCode);
                        persDepartmentBean.setParentName(parentName);
                        // Only accepted rows reach these maps, and the duplicate checks above for
                        // later rows rely on them.
                        persDepartMap.put(code, persDepartmentBean);
                        persDepartNameMap.put(name, name);
                        persDepartParentCodeMap.put(name, parentCode);
                    }
                }
                // Validation fills the first 20%, e.g. with 50 rows, after the 25th row the bar
                // reads (25 / 50) × 20 = 10.
                processUtil.setProcess(processUtil.new ProcessBean(0,
                        (int) ((i + 1) * 1.0 / total * 20)));
            }

            // 按编码加载已有部门：已存在的更新，不存在的新增；操作人均为当前用户
            if (Validator.isNotNull(persDepartMap.values())) {
                // Existing departments are looked up by code: a matching code updates that
                // record's name, and any other code creates a new record and increments addCount
                // for the license check.
                Map<String, PersDepartment> persDepartmentMaps = biz
                        .getAllPersDepartmentMap();
                List<PersDepartment> saveList = new ArrayList<PersDepartment>();
                Integer addCount = 0;
                PersDepartment tempPd = null;
                // 新增或更新的部门
                for (PersDepartmentBean pd : persDepartMap.values()) {
                    if (persDepartmentMaps.containsKey(pd.getCode())) {
                        tempPd = persDepartmentMaps.get(pd.getCode());
                    } else {
                        tempPd = new PersDepartment();
                        tempPd.setCode(pd.getCode());
                        addCount++;
                    }
                    // The current user and the current time are written on new and updated records
                    // alike.
                    tempPd.setCreateOperator(AuthPermUtil.getUsername());
                    tempPd.setCreateTime(new Timestamp(new Date().getTime()));
                    tempPd.setUpdateTime(new Date());
                    tempPd.setName(pd.getName());
                    saveList.add(tempPd);
                }
                // 最终部门数量
                int departmentSize = persDepartmentBiz.getIdCountByCode()
                        + addCount;
                {// 授权校验
                    // The final total is the stored count plus the new codes. It is checked
                    // against the licensed count when a license module is available and against
                    // the trial count otherwise, e.g. 95 stored plus 10 new is 105, which fails a
                    // limit of 100.
                    ModuleBean moduleBean = LicenseUtil.getLicenseContext()
                            .getLicenseModule("systemdepartment");
                    Boolean licenseResult = false;
                    int count = 0;
                    if (moduleBean.licenseAvaiable()) {
                        count = LicenseUtil.getLicenseContext().getControlCount(
                                Module.MODULE_SYSTEM_DEPARTMENT);
                        if (departmentSize <= count) {
                            licenseResult = true;
                        }
                    } else {
                        count = LicenseUtil.getTrialControlCount("systemdepartment");
                        if (departmentSize <= count) {
                            licenseResult = true;
                        }
                    }
                    // Failing the license check returns before any save, so the batch is written
                    // in full or not at all.
                    if (!licenseResult) {
                        processUtil
                                .finishProcess(String
                                        .format("<span style='color:red'>"
                                                + PageUtil
                                                        .i18n("${common_license_importMaxCount}")
                                                + "</span>",
                                                importDataCount
                                                        + departmentSize));
                        printWriter(String.format("<span style='color:red'>"
                                + PageUtil.i18n("${common_license_importMaxCount}")
                                + "</span>", importDataCount));
                        return null;
                    }
                }

                processUtil.setProcess(processUtil.new ProcessBean(0, 30));
                // 创建新增部门信息
                biz.save(saveList);

                // 创建完之后，在重新载入
                saveList = new ArrayList<PersDepartment>();
                // Reloading yields the stored entities, including the ones just created, so parent
                // codes that point at rows of the same batch can be resolved.
                persDepartmentMaps = biz.getAllPersDepartmentMap();
                int i = 0;
                int total1 = persDepartMap.size();
                for (PersDepartmentBean pd : persDepartMap.values()) {
                    i++;
                    if (persDepartmentMaps.containsKey(pd.getCode())) {
                        tempPd = persDepartmentMaps.get(pd.getCode());
                        // A parent code not found in the reload, or a null parentCode, yields null
                        // from the map, and the department is left without a parent.
                        tempPd.setParentDept(persDepartmentMaps.get(pd
                                .getParentCode()));
                        saveList.add(tempPd);
                    }
                    processUtil.setProcess(processUtil.new ProcessBean(0, 30
                            + (int) (i * 1.0 / total1 * 30)));
                }

                // 设置部门上级信息
                biz.updateDepartment(saveList);
            }
            // Full success needs no messages and as many accepted departments as counted rows;
            // otherwise the message gives accepted and rejected counts, e.g. 10 rows with 7
            // accepted report 7 and 3.
            if ((rsBuffer.length() == 0)
                    && persDepartMap.values().size() == importDataCount) {
                rsBuffer.append("${pers_import_allSucceed}<br/>");
            } else {
                rsBuffer.append(String.format(PageUtil
                        .i18n("${pers_import_result}<br/>"), persDepartMap
                        .values().size(), importDataCount
                        - persDepartMap.values().size()));

            }
            processUtil.finishProcess(rsBuffer.toString()
                    + "${common_progress_finish}");
            printWriter(rsBuffer);

        } catch (Exception e) {
            // Any exception, such as a bad column index or a failed lookup, ends the process with
            // one generic data-check message instead of per-row details.
            processUtil
                    .finishProcess("<span style='color:red'>${pers_import_dataCheck}</span></br>${common_progress_finish}");
            printWriter("<span style='color:red'>${pers_import_dataCheck}</span>");
            logger.error("", e);
            return null;
        } finally {
            // Clearing the upload fields in every outcome keeps the next request in this session
            // from reusing the previous sheet.
            result = null;
            selectedCellHeads = null;
            selectedRows = null;
        }

        return null;
    }

    /**
     * Validates one row and returns the first error as an HTML line, or null when the row passes.
     * Codes must be 1–30 letters or digits: a 31-character code hits the length message, and "A-1"
     * hits the format message because of the hyphen. Names must be non-blank, free of quotes, at
     * most 100 characters and free of the listed special characters, e.g. "Sales/East" fails on
     * the slash. Finally it asks the database whether another department under the same parent
     * already has this name.
     */
    private String checkData(int rowIndex, String code, String name,
            String parentCode, String parentName) {
        // NO strange characters
        String patternStr = "[^&<>`~!\\@#$%\\*?/|:;\\\\=,\\^]+";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher mat = pattern.matcher(name);

        if (StringUtils.isBlank(code)) {
            return String.format("<span style='color:red'>"
                    + PageUtil.i18n("${pers_import_codeNotNull}</span><br/>"),
                    rowIndex, code);
        } else if ((1 < code.length()) && (code.length() > 30)) {
            return String.format("<span style='color:red'>"
                    + PageUtil.i18n("${pers_import_codeLengthErrors}</span><br/>"),
                    rowIndex, code);
        } else if (!code.matches("[a-zA-Z0-9]{1,30}")) {
            return String.format("<span style='color:red'>"
                    + PageUtil.i18n("${pers_import_codeFormatErrors}</span><br/>"),
                    rowIndex, code);
        } else if (StringUtils.isBlank(name)) {
            return String.format("<span style='color:red'>"
                    + PageUtil.i18n("${pers_import_deptNameNotNull}</span><br/>"),
                    rowIndex);
        } else if (name.indexOf("\"") >= 0 || name.indexOf("'") >= 0) {
            return String.format("<span style='color:red'>"
                    + PageUtil.i18n("${pers_import_deptNameNotQuotes}</span><br/>"),
                    rowIndex);
        } else if (name.length() > 100) {
            return String.format("<span style='color:red'>"
                    + PageUtil.i18n("${pers_import_deptNameTooLong}</span><br/>"),
                    rowIndex, name);
        } else if (!mat.matches()) {
            return String.format("<span style='color:red'>"
                    + PageUtil.i18n("${pers_import_noSpecialChar}"), rowIndex);
        }

        // The first department with the given code is taken as the parent; if none is found, null
        // is passed to the name check.
        List<PersDepartment> parentDeptList = biz.findBy("code", parentCode);
        PersDepartment parentDept = null;
        if (Validator.isNotNull(parentDeptList)) {
            parentDept = parentDeptList.get(0);
        }

        // 同一上级部门下部门名称是否重复
        List<PersDepartment> departmentList = biz.getDeptByNameAndParentFilterId(name,
                parentDept, null);
        // A stored department with this name and parent but the same code is the record being
        // updated, so only a different code counts as a duplicate.
        for (PersDepartment department : departmentList) {
            if (department != null) {
                // 不同编码的部门名称重复
                if (!department.getCode().equals(code)) {
                    return String.format("<span style='color:red'>"
                            + PageUtil.i18n("${pers_import_deptNameIsRepeat}</span><br/>"),
                            rowIndex, name);
                }
            }
        }

        return null;
    }

    /**
     * 校验单元格内容，校验失败时把提示信息写入 tempStr，供整个校验结束后返回给页面
     * 
     * @param enumValue
     *            单元格所在列的索引
     * @param enumName
     *            字段名：code、parentCode 或 name
     * @param rowNum
     *            第多少行
     * @param tempStr
     *            临时存储字符串
     * @return 校验是否通过
     */
    public boolean regExpCheck(String enumValue, String enumName, int rowNum,
            String[] tempStr, int excelRow, int i, String[][] result,
            PersDepartment department) {
        // Validates one cell selected by enumName and, on success, copies its value into
        // department. On failure it writes the message to tempStr[i] and returns false at the
        // first problem found.
        int cellNum = Integer.parseInt(enumValue);

        if (enumName.equals("code")) {
            String code = result[rowNum][cellNum].trim();
            if (!code.matches("[a-zA-Z0-9]{1,30}")) {
                tempStr[i] = String.format("<span style='color:red'>"
                        + PageUtil.i18n("${pers_import_codeFormatErrors}</span><br/>"),
                        excelRow, result[rowNum][cellNum]);
                // For codes over 30 characters, the length message replaces the format message
                // just written.
                if ((1 < code.length()) && (code.length() > 30)) {
                    tempStr[i] = String.format("<span style='color:red'>"
                            + PageUtil.i18n("${pers_import_codeLengthErrors}</span><br/>"),
                            excelRow, result[rowNum][cellNum]);
                }
                return false;
            }

            // 检查该编码的部门是否已经存在
            List<PersDepartment> list = biz.getDeptByCode(code);
            // A code that already exists in the database is refused here, so this check only
            // accepts new departments.
            if (list.size() > 0) {

                tempStr[i] = String.format(
                        "<span style='color:red'>"
                                + PageUtil
                                        .i18n("${pers_import_deptCodeIsExist}</span><br/>"),
                        excelRow, result[rowNum][cellNum]);
                return false;
            }
            department.setCode(code);
        }
        if (enumName.equals("parentCode")) {// 检查上级部门编码

            String parentCode = result[rowNum][cellNum].trim();
            // The parent name is read from the column right after the parent code, and both values
            // are compared with the stored department.
            String parentDeptName = result[rowNum][cellNum + 1].trim();

            // A parent name with no parent code is reported as a missing parent; both blank means
            // no parent.
            if (parentCode.equals("") && !parentDeptName.equals("")) {// 填了上级部门名称时，上级编码不能为空
                tempStr[i] = String
                        .format("<span style='color:red'>"
                                + PageUtil
                                        .i18n("${pers_import_parantDeptNotExist}</span><br/>"),
                                excelRow, parentCode);
                return false;
            } else if (parentCode.equals("") && parentDeptName.equals("")) {
                department.setParentDept(null);
            } else {
                if (!parentCode.matches("[a-zA-Z0-9]{1,30}")) {
                    tempStr[i] = String
                            .format("<span style='color:red'>"
                                    + PageUtil
                                            .i18n("${pers_import_parantDeptFormatErrors}</span><br/>"),
                                    excelRow, parentCode);
                    return false;
                }
                // An unknown parent code is refused before the name comparison below.
                if (null == biz.findUniqueBy("code", parentCode)) {
                    tempStr[i] = String
                            .format("<span style='color:red'>"
                                    + PageUtil
                                            .i18n("${pers_import_parantDeptNotExist}</span><br/>"),
                                    excelRow, parentCode);
                    return false;
                }
                PersDepartment parentDept = biz.findUniqueBy("code", parentCode);
                // The sheet's parent name must equal the stored name of the department with that
                // code.
                if (!parentDept.getName().equals(
                        result[rowNum][cellNum + 1].trim())) {
                    tempStr[i] = String
                            .format("<span style='color:red'>"
                                    + PageUtil
                                            .i18n("${pers_import_parantDeptNameNotExist}</span><br/>"),
                                    excelRow, result[rowNum][cellNum + 1]
                                            .trim());
                    return false;

                }
                department.setParentDept(parentDept);
            }

        }
        if (enumName.equals("name")) {

            String name = result[rowNum][cellNum].trim();
            if (StringUtils.isBlank(name)) {
                tempStr[i] = String.format("<span style='color:red'>"
                        + PageUtil.i18n("${pers_import_deptNameNotNull}</span><br/>"),
                        excelRow);
                return false;
            } else if (name.indexOf("\"") >= 0 || name.indexOf("'") >= 0) {
                tempStr[i] = String
                        .format("<span style='color:red'>"
                                + PageUtil
                                        .i18n("${pers_import_deptNameNotQuotes}</span><br/>"),
                                excelRow);
                return false;
                // 判断名称是否过长
            } else if (name.length() > 100) {
                tempStr[i] = String.format("<span style='color:red'>"
                        + PageUtil.i18n("${pers_import_deptNameTooLong}</span><br/>"),
                        excelRow, name);
                return false;
            }
            // 部门名称是否已存在
            if (null != biz.findUniqueBy("name", name)) {
                // Department names must be unique across all stored departments here, not just
                // within one parent.
                tempStr[i] = String.format("<span style='color:red'>"
                        + PageUtil.i18n("${pers_import_deptNameIsExist}</span><br/>"),
                        excelRow, name);
                return false;
            }
            department.setName(name);

        }
        return true;
    }

    /**
     * Builds the import grid headers from 1-based column positions: code and name are marked
     * required with a red asterisk, and the parent code is optional.
     */
    public String getDeptHeader() {
        Map<Integer, String> map = new HashMap<Integer, String>();
        map.put(1, "${pers_dept_deptNo}<span style='color:red'>*</span>");
        map.put(2, "${pers_dept_deptName}<span style='color:red'>*</span>");
        map.put(3, "${pers_dept_parentDeptNo}");
        return getGridHeader(map);
    }
}
