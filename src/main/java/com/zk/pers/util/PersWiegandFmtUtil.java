/*
 * Builds a list row's operation cell, giving a delete link only to rows whose value exceeds the
 * initial data count.
 */
package com.zk.pers.util;

import javax.servlet.http.HttpServletRequest;

/**
 *
 * @Description 韦根格式工具类
 *
 */
public class PersWiegandFmtUtil{

	/**
	 * 列表格式化
	 */
	public String convertOpValue(Object value, HttpServletRequest request){
		String delHtml = "";
		// An empty value gives no link; any other value must parse as an int.
		if((!"".equals(value) && Integer.parseInt(value.toString()) > PersConstUtil.INIT_DATA_COUNT.intValue())) {
			delHtml = "&#160;<a href=\"javascript:delById('(rootPath)/persWiegandFmtAction!del.action?ids=(id)')\">${common_op_del}</a>";
		}
		return delHtml;
	}
}
