<%@ page contentType="text/html;charset=UTF-8" import="java.util.Iterator,org.codehaus.jettison.json.JSONObject"%>
<html><head><title>Person statistics</title></head><body>
<h3>Person statistics</h3>
<table border="1">
<%
	JSONObject counts = (JSONObject) request.getAttribute("countJson");
	for (Iterator<?> keys = counts.keys(); keys.hasNext();) {
		String key = keys.next().toString();
%><tr><td><%= key %></td><td id="<%= key %>"><%= counts.get(key) %></td></tr><%
	}
%>
</table>
</body></html>
