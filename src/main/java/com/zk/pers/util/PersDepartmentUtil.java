/*
 * Gathers everyone in a department tree into a caller-supplied list by recursing through child
 * departments, then turns such a list into a comma-separated string of distinct person ids.
 */
package com.zk.pers.util;

import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPerson;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
* @describe: 部门表功能的辅助类
*/

public class PersDepartmentUtil {
	//递归调用,利用List存储结果
	public static void getPersonByDept(PersDepartment parentDept,List<PersPerson> personList) {
		// A null department adds nothing and ends that branch of the recursion.
		if (parentDept == null) {
			return;
		}
		//添加父部门下的人员
		personList.addAll(parentDept.getPersonList());
		//遍历父部门下的子部门
		List<PersDepartment> childDeptList = parentDept.getChildDeptList();
		for(PersDepartment childDept : childDeptList){
			//添加子部门下的人员
			personList.addAll(childDept.getPersonList());
			//递归检查是否子部门有子部门;
			getPersonByDept(childDept,personList);
		}
	}

	//去除重复的人员
	public static String getPersonIdStr(List<PersPerson> personList) {
		//利用Set去重
		//idsStr--id字符串
		Set<Integer> idSet = new HashSet<Integer>();// 创建一个Set集合;
		// The HashSet keeps one entry per id but no order, so ids 7,2,7 may yield "2,7" or "7,2".
		for (PersPerson tempPerson : personList) {// 得到临时人员放入Set集合;
			int id = tempPerson.getId();
			// List->Set去重
			idSet.add(id);
		}
		// set转换成字符串,如"[2,1,7,8]"
		String idsStr = idSet.toString().replace(" ", "");
		// 去掉首尾的[]
		idsStr = idsStr.substring(1, idsStr.length() - 1);
		// An empty list gives an empty string, because "[]" loses both brackets.
		return idsStr;
	}
}
