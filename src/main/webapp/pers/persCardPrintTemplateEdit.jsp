<%@ page contentType="text/html;charset=UTF-8" import="java.io.File,java.util.List,org.dom4j.Element,org.dom4j.io.SAXReader,org.codehaus.jettison.json.*,com.zk.common.util.ClassUtil,com.zk.pers.entity.PersCardPrintTemplate"%>
<%!static String h(Object v) { return v == null ? "" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(v.toString()); }%>
<%
	// The template's sides as saveTemplate takes them: per side a JSON array, the background first, then the rows.
	PersCardPrintTemplate t = (PersCardPrintTemplate) request.getAttribute("tempCardPrintTemplate");
	JSONObject sides = new JSONObject();
	for (String side : new String[] { "front", "opposite" }) {
		JSONArray rows = new JSONArray();
		File xml = new File(ClassUtil.getRootPath() + (t == null ? "" : t.getXmlPath()));
		if (t != null && xml.isFile()) {
			SAXReader reader = new SAXReader();
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element face = reader.read(xml).getRootElement().element(side);
			for (Element row : face == null ? new java.util.ArrayList<Element>() : (List<Element>) face.elements()) {
				JSONObject cells = new JSONObject();
				for (Element cell : (List<Element>) row.elements()) {
					cells.put(cell.getName(), cell.getText());
				}
				rows.put(cells);
			}
		}
		sides.put(side, rows);
	}
%>
<html><head><title>Card print template</title></head><body>
<h3>Card print template <%= t == null ? "(new)" : h(t.getName()) %></h3>
<form action="${pageContext.request.contextPath}/persCardPrintTemplateAction!saveTemplate.action" method="post">
<input type="hidden" name="templateCode" value="<%= t == null ? "" : h(t.getCode()) %>"/>
<p>Name <input name="templateName" value="<%= t == null ? "" : h(t.getName()) %>"/></p>
<p>Front<br/><textarea name="frontData" rows="8" cols="100"><%= h(sides.get("front")) %></textarea></p>
<p>Back<br/><textarea name="oppositeData" rows="8" cols="100"><%= h(sides.get("opposite")) %></textarea></p>
<input type="submit" value="Save"/>
</form>
<form action="${pageContext.request.contextPath}/persCardPrintTemplateAction!saveImages.action" method="post" enctype="multipart/form-data">
<p>Image for the card <input type="file" name="opImages"/> <input type="submit" value="Upload"/></p>
</form>
<form action="${pageContext.request.contextPath}/persCardPrintTemplateAction!saveImages.action" method="post" enctype="multipart/form-data">
<p>Background <input type="file" name="bgImage"/> <select name="orientation"><option>vertical</option><option>horizontal</option></select>
<input type="submit" value="Upload"/></p>
</form>
<% if (t != null) { %>
<form action="${pageContext.request.contextPath}/persCardPrintTemplateAction!delTemplate.action" method="post">
<input type="hidden" name="templateCode" value="<%= h(t.getCode()) %>"/><input type="submit" value="Delete"/>
</form>
<% } %>
</body></html>
