// Stand-in for the platform's CRUD action base: entity/biz/pager binding, the grid list reply, load, save, delete, exists.
package com.zk.common.web;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.hibernate.Hibernate;
import org.hibernate.SessionFactory;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.query.Query;
import org.hibernate.type.Type;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.GenericTypeResolver;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

import com.zk.common.bean.PagerBean;
import com.zk.common.biz.generic.IBaseBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.PageUtil;

/**
 * Actions are prototype Spring beans: biz is autowired by its type B, entity is a fresh T that request parameters
 * "entity.x" fill. The grid (getAll) lists the columns of the grid definition
 * com/zk/&lt;module&gt;/grid/&lt;actionBeanName&gt;.xml when there is one, else the entity's id and simple properties:
 * <pre>
 * &lt;grid&gt;
 *   &lt;column field="name" label="${pers_wgFmt_name}"/&gt;                       (field: property path)
 *   &lt;column field="op" label="${common_operations}" converter="class#method#(id)"/&gt;
 *   &lt;header provider="class#method"/&gt;
 * &lt;/grid&gt;
 * </pre>
 * A converter gets the value of the property in brackets, or the values of the properties "(a,b)" as Object[] (see
 * PageUtil.getConvertMethodValue; also called with a null value: one that fails on it leaves the cell empty); its
 * text has its ${key}s replaced, "(id)" replaced by the row's id and "(rootPath)" by the context path. A header
 * provider, method(null, request), gives further columns in its place: a list of maps {name: property path, label:
 * header}.
 */
@SuppressWarnings({ "unchecked", "deprecation" })
public class CrudAction<T, B extends IBaseBiz<T>> extends BaseAction {

	private static final String PROPERTY = "[A-Za-z_]\\w*(\\.\\w+)*";

	protected Logger logger = Logger.getLogger(getClass());

	protected T entity;

	@Autowired
	protected B biz;

	@Autowired
	private SessionFactory sessionFactory;

	protected PagerBean pager = new PagerBean();

	protected Integer id;

	/** Comma-separated ids, also parsed into idsArr. */
	protected String ids;

	protected Integer[] idsArr;

	/** The reply of the exists checks: true = free (e.g. the value is the edited row's own) until a check finds it taken. */
	protected boolean isExist = true;

	private final Class<T> entityClass;

	public CrudAction() {
		entityClass = (Class<T>) GenericTypeResolver.resolveTypeArguments(ClassUtils.getUserClass(getClass()), CrudAction.class)[0];
		try {
			entity = entityClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Writes the page of pageReply for entity, pager and the grid definition. */
	public String getAll() {
		response.setContentType("application/json;charset=UTF-8");
		printWriter(pageReply(entity, pager, gridDefinition(), request));
		return null;
	}

	/**
	 * The page {"total":n,"rows":[{column:value,...}]} of the entities like example (its non-null simple properties
	 * other than the id: text by "like %v%", the rest by equality; those of a many-to-one value too, one level down)
	 * meeting pager's HQL fragments, sorted by pager; columns: field -> {label, converter or null}. The grid reply of
	 * AuthPageUtil too.
	 */
	public static JSONObject pageReply(Object example, PagerBean pager, Map<String, String[]> columns, HttpServletRequest request) {
		SessionFactory sessionFactory = ApplicationContextUtil.getBean(SessionFactory.class);
		StringBuilder where = new StringBuilder(" from " + sessionFactory.getClassMetadata(example.getClass()).getEntityName() + " e where 1=1");
		List<Object> values = new ArrayList<Object>();
		like(sessionFactory, example, "e.", where, values);
		where.append(pager.getConnectHql());
		Query<?> count = bind(sessionFactory.getCurrentSession().createQuery("select count(*)" + where), values);
		Query<?> page = bind(sessionFactory.getCurrentSession().createQuery("select e" + where + orderBy(pager)), values);
		int pageSize = Math.max(pager.getPageSize(), 1);
		page.setFirstResult((Math.max(pager.getPage(), 1) - 1) * pageSize).setMaxResults(pageSize);
		JSONArray rows = new JSONArray();
		try {
			for (Object row : page.list()) {
				JSONObject json = new JSONObject();
				for (Map.Entry<String, String[]> column : columns.entrySet()) {
					json.put(column.getKey(), jsonValue(cellValue(row, column.getKey(), column.getValue()[1], request)));
				}
				rows.put(json);
			}
			JSONObject reply = new JSONObject();
			reply.put("total", ((Number) count.uniqueResult()).longValue());
			reply.put("rows", rows);
			return reply;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Loads entity by id for the edit page. */
	public String getById() {
		entity = biz.get(id);
		return "editPage";
	}

	/** Saves entity (insert or update). */
	public String edit() {
		biz.merge(entity);
		writerRetResult(retStr, msgStr);
		return null;
	}

	/** Deletes the entities of ids. */
	public String del() {
		biz.deleteByIds(idsArr);
		writerRetResult(retStr, msgStr);
		return null;
	}

	/** Writes true when no other entity has entity's values (e.g. its code is free). */
	public String isExist() {
		isExist = !biz.isExist(entity);
		writerRetResult(isExist);
		return null;
	}

	/** Appends the conditions of bean's non-empty simple properties, and those of its many-to-one values below "e.". */
	private static void like(SessionFactory sessionFactory, Object bean, String prefix, StringBuilder where, List<Object> values) {
		ClassMetadata metadata = sessionFactory.getClassMetadata(Hibernate.getClass(bean));
		String[] names = metadata.getPropertyNames();
		Type[] types = metadata.getPropertyTypes();
		for (int i = 0; i < names.length; i++) {
			Object value = types[i].isCollectionType() || types[i].isComponentType() ? null : metadata.getPropertyValue(bean, names[i]);
			if (value == null || "".equals(value)) {
				continue;
			}
			if (types[i].isEntityType()) {
				if ("e.".equals(prefix)) {
					like(sessionFactory, value, prefix + names[i] + ".", where, values);
				}
				continue;
			}
			where.append(" and ").append(prefix).append(names[i]).append(value instanceof String ? " like :p" : " = :p").append(values.size());
			values.add(value instanceof String ? "%" + value + "%" : value);
		}
	}

	private static Query<?> bind(Query<?> query, List<Object> values) {
		for (int i = 0; i < values.size(); i++) {
			query.setParameter("p" + i, values.get(i));
		}
		return query;
	}

	/** " order by e.a x, e.b y" from pager (orderType applies to the last property), "" when unsorted or not a property list. */
	private static String orderBy(PagerBean pager) {
		String orderType = pager.getOrderType() == null ? "" : pager.getOrderType().trim();
		if (!StringUtils.hasText(pager.getOrderBy()) || !orderType.matches("(?i)(asc|desc)?")) {
			return "";
		}
		List<String> parts = new ArrayList<String>();
		for (String part : pager.getOrderBy().split(",")) {
			if (!part.trim().matches(PROPERTY + "(?i)( +(asc|desc))?")) {
				return "";
			}
			parts.add("e." + part.trim());
		}
		return " order by " + String.join(", ", parts) + (orderType.isEmpty() ? "" : " " + orderType);
	}

	/**
	 * field -> {label, converter or null} of the grid definition named after this action, else the entity's id and
	 * simple properties (label = field).
	 */
	protected Map<String, String[]> gridDefinition() {
		Class<?> actionClass = ClassUtils.getUserClass(getClass());
		String module = actionClass.getName().split("\\.")[2];
		String path = PageUtil.getXMLFilePath(request, module, StringUtils.uncapitalize(actionClass.getSimpleName()));
		try (InputStream in = actionClass.getClassLoader().getResourceAsStream(path)) {
			if (in != null) {
				return gridColumns(new SAXReader().read(in).getRootElement(), request);
			}
		} catch (Exception e) {
			throw new IllegalStateException(path, e);
		}
		return simpleColumns(sessionFactory.getClassMetadata(entityClass));
	}

	/** field -> {label, converter or null} of a grid definition's columns, a header provider's columns in its place. */
	public static Map<String, String[]> gridColumns(Element grid, HttpServletRequest request) {
		Map<String, String[]> columns = new LinkedHashMap<String, String[]>();
		for (Element column : (List<Element>) grid.elements()) {
			if ("header".equals(column.getName())) {
				for (Map<String, String> header : (List<Map<String, String>>) PageUtil
						.getConvertMethodValue(column.attributeValue("provider"), request, null, 0)) {
					columns.put(header.get("name"), new String[] { header.get("label"), null });
				}
				continue;
			}
			columns.put(column.attributeValue("field"), new String[] { column.attributeValue("label"), column.attributeValue("converter") });
		}
		return columns;
	}

	/** The entity's id and simple properties as grid columns (label = field). */
	public static Map<String, String[]> simpleColumns(ClassMetadata metadata) {
		Map<String, String[]> columns = new LinkedHashMap<String, String[]>();
		columns.put(metadata.getIdentifierPropertyName(), new String[] { metadata.getIdentifierPropertyName(), null });
		String[] names = metadata.getPropertyNames();
		Type[] types = metadata.getPropertyTypes();
		for (int i = 0; i < names.length; i++) {
			if (!types[i].isAssociationType() && !types[i].isComponentType()) {
				columns.put(names[i], new String[] { names[i], null });
			}
		}
		return columns;
	}

	/** The column's value in row: the property path's value, or the converter's text for the bracketed property. */
	private static Object cellValue(Object row, String field, String converter, HttpServletRequest request) {
		if (converter == null) {
			return propertyValue(row, field);
		}
		Object text;
		try {
			text = PageUtil.getConvertMethodValue(converter, request, row, 0);
		} catch (IllegalStateException e) {
			String source = converter.substring(converter.lastIndexOf('#') + 1).replaceAll("[()\\s]", "").split(",")[0];
			if (propertyValue(row, source) != null) {
				throw e;
			}
			return null;
		}
		if (text == null) {
			return null;
		}
		return PageUtil.i18n(text.toString()).replace("(id)", String.valueOf(propertyValue(row, "id")))
				.replace("(rootPath)", request.getContextPath());
	}

	/** The value of a property path ("parentDept.name") of a bean or map; null when a step is null or missing. */
	protected static Object propertyValue(Object bean, String path) {
		Object value = bean;
		for (String name : path.split("\\.")) {
			if (value == null) {
				return null;
			}
			if (value instanceof Map) {
				value = ((Map<?, ?>) value).get(name);
				continue;
			}
			Method getter = getter(value.getClass(), name);
			if (getter == null) {
				return null;
			}
			try {
				value = getter.invoke(value);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(path, e);
			}
		}
		return value;
	}

	private static Method getter(Class<?> type, String name) {
		String suffix = StringUtils.capitalize(name);
		for (String prefix : new String[] { "get", "is" }) {
			try {
				return type.getMethod(prefix + suffix);
			} catch (NoSuchMethodException e) {
				// next prefix
			}
		}
		return null;
	}

	private static Object jsonValue(Object value) {
		if (value == null) {
			return JSONObject.NULL;
		}
		if (value instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
		}
		return value instanceof Number || value instanceof Boolean ? value : value.toString();
	}

	public T getEntity() {
		return entity;
	}

	public PagerBean getPager() {
		return pager;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setIds(String ids) {
		this.ids = ids;
		List<Integer> parsed = new ArrayList<Integer>();
		for (String part : ids.split(",")) {
			if (!part.trim().isEmpty()) {
				parsed.add(Integer.valueOf(part.trim()));
			}
		}
		idsArr = parsed.toArray(new Integer[0]);
	}
}
