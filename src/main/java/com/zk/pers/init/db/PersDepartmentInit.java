/*
 * Seeds default departments on a fresh install at order 21: one initial root department and, by
 * default, three child departments attached to it. Each entry whose list position already exists
 * as a department id is skipped. On an upgrade it returns null instead of a list.
 */
package com.zk.pers.init.db;

import com.zk.common.bean.InitDBDataRunnable;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pers.entity.PersDepartment;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PersDepartmentInit implements InitDBDataRunnable {

    @Override
    public List<PersDepartment> getInitDBData() {
        
        if ("false".equals(PropertiesUtil.getValue("system.isUpgrade"))) {
            /*初始化部门名称*/
            List<PersDepartment> deptList = new ArrayList<PersDepartment>();
            List<PersDepartment> tempDeptList = new ArrayList<PersDepartment>();
            // The root department takes "1" and the value 1; the children below continue with "2"
            // to "4" and the matching values.
            PersDepartment department1 = new PersDepartment("1",ApplicationContextUtil.getValue("pers_dept_initDept"),Integer.valueOf(1));//初始化部门
            tempDeptList.add(department1);
            String isInitDept = PropertiesUtil.getValue("pers.init.otherDeptement");
            // Blank or "true" creates the children; any other value, for example "false", seeds
            // only the root.
            if(StringUtils.isBlank(isInitDept) || "true".equals(isInitDept)){
                PersDepartment department2 = new PersDepartment("2",ApplicationContextUtil.getValue("pers_dept_deptMarket"),Integer.valueOf(2));//市场部
                
                // The link points at the in-memory department1 object; it stays set even when
                // department1 itself is left out because id 1 already exists.
                department2.setParentDept(department1);
                tempDeptList.add(department2);
                
                PersDepartment department3 = new PersDepartment("3",ApplicationContextUtil.getValue("pers_dept_deptRD"),Integer.valueOf(3));//研发部
                
                department3.setParentDept(department1);
                tempDeptList.add(department3);
                
                PersDepartment department4 = new PersDepartment("4",ApplicationContextUtil.getValue("pers_dept_deptFinancial"),Integer.valueOf(4));//财务部
                
                department4.setParentDept(department1);
                tempDeptList.add(department4);
            }
            IPersDepartmentBiz deptBiz = ApplicationContextUtil.getBean(IPersDepartmentBiz.class);
            // As with the attribute seeding, list position i+1 is used as the id checked, so the
            // root is tested against id 1 and the financial department against id 4.
            for (int i = 0; i < tempDeptList.size(); i++) {
                if (deptBiz.get(i+1) == null) {
                    deptList.add(tempDeptList.get(i));
                }
            }
            return deptList;
        }
        // Null here, rather than the empty list that the attribute seeding returns, so the caller
        // must accept both.
        return null;
    }

    @Override
    public int getInitOrder() {
        return 21;
    }

}
