// Stand-in for the platform's export helper: adds a list page's filter and sort ("&k=v&sortName=..&sortOrder=..") to an export HQL.
package com.zk.common.util;

import java.util.List;

public class ExportUtil {

	private static final String PROPERTY = "[A-Za-z_]\\w*(\\.\\w+)*";

	/**
	 * Appends " and str(e.k) like '%v%'" per non-empty condition (an exact match for the special fields; a "filter:"
	 * prefix of k is dropped; another dotted k starts with the page's form bean, e.g. "user.pin", which stands for e;
	 * values are quoted as HQL literals, since the result is HQL text), then
	 * " order by <sortName> <sortOrder>" when a sort is named. Keys that are not property paths are left out.
	 */
	public static String packageHQL(String queryConditions, List<String> specialFields, String hql) {
		StringBuilder result = new StringBuilder(hql);
		String sortName = null;
		String sortOrder = "";
		for (String condition : queryConditions == null ? new String[0] : queryConditions.split("&")) {
			int eq = condition.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = condition.substring(0, eq).trim();
			String value = condition.substring(eq + 1).trim();
			if (key.startsWith("filter:")) {
				key = key.substring("filter:".length());
			} else if (key.indexOf('.') > 0) {
				key = key.substring(key.indexOf('.') + 1);
			}
			if ("sortName".equals(key)) {
				sortName = value;
			} else if ("sortOrder".equals(key)) {
				sortOrder = value;
			} else if (!value.isEmpty() && key.matches(PROPERTY)) {
				String literal = value.replace("'", "''");
				if (specialFields != null && specialFields.contains(key)) {
					result.append(" and str(e.").append(key).append(") = '").append(literal).append("'");
				} else {
					result.append(" and str(e.").append(key).append(") like '%").append(literal).append("%'");
				}
			}
		}
		if (sortName != null && sortName.matches(PROPERTY)) {
			result.append(" order by ").append(sortName);
			if ("asc".equalsIgnoreCase(sortOrder) || "desc".equalsIgnoreCase(sortOrder)) {
				result.append(" ").append(sortOrder);
			}
		}
		return result.toString();
	}
}
