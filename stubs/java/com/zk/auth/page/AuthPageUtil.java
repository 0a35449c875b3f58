// Stand-in for the platform's grid paging reply: one page of the entities like an example, as {"total":n,"rows":[..]}.
package com.zk.auth.page;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.hibernate.SessionFactory;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.Type;

import com.zk.common.bean.PagerBean;
import com.zk.common.biz.IBaseBiz;
import com.zk.common.util.ApplicationContextUtil;

public class AuthPageUtil {

	/**
	 * Writes the page of pager (sorted by pager's orderBy/orderType) of the entities of the example's class that
	 * match the example's non-null simple properties other than the id (text by "like %v%", the rest by equality)
	 * and pager's HQL fragments; a row holds the id and the simple properties. The last argument is not used.
	 */
	@SuppressWarnings({ "rawtypes", "deprecation" })
	public void responsePagerData(HttpServletRequest request, HttpServletResponse response, PagerBean pager, IBaseBiz baseBiz,
			Object example, Object unused) throws JSONException, IOException {
		ClassMetadata metadata = ApplicationContextUtil.getBean(SessionFactory.class).getClassMetadata(example.getClass());
		StringBuilder hql = new StringBuilder("select e from " + metadata.getEntityName() + " e where 1=1");
		List<Object> values = new ArrayList<Object>();
		List<String> columns = new ArrayList<String>();
		String[] names = metadata.getPropertyNames();
		Type[] types = metadata.getPropertyTypes();
		for (int i = 0; i < names.length; i++) {
			if (types[i].isAssociationType() || types[i].isComponentType()) {
				continue;
			}
			columns.add(names[i]);
			Object value = metadata.getPropertyValue(example, names[i]);
			if (value != null && !"".equals(value)) {
				hql.append(" and e.").append(names[i]).append(value instanceof String ? " like ?" : " = ?");
				values.add(value instanceof String ? "%" + value + "%" : value);
			}
		}
		hql.append(pager.getConnectHql());
		if (pager.getOrderBy() != null && pager.getOrderBy().matches("\\w+(\\.\\w+)*") && pager.getOrderType().matches("(?i)(asc|desc)?")) {
			hql.append(" order by e.").append(pager.getOrderBy()).append(" ").append(pager.getOrderType());
		}
		List rows = baseBiz.find(hql.toString(), values.toArray());
		int pageSize = Math.max(pager.getPageSize(), 1);
		int from = Math.min((Math.max(pager.getPage(), 1) - 1) * pageSize, rows.size());
		JSONArray page = new JSONArray();
		for (Object row : rows.subList(from, Math.min(from + pageSize, rows.size()))) {
			JSONObject json = new JSONObject();
			json.put(metadata.getIdentifierPropertyName(), metadata.getIdentifier(row, null));
			for (String column : columns) {
				Object value = metadata.getPropertyValue(row, column);
				json.put(column, value == null ? JSONObject.NULL : value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value)
						: value instanceof Number || value instanceof Boolean ? value : value.toString());
			}
			page.put(json);
		}
		JSONObject reply = new JSONObject();
		reply.put("total", rows.size());
		reply.put("rows", page);
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(reply.toString());
		response.getWriter().flush();
	}
}
