<%@ page contentType="text/html;charset=UTF-8" import="java.util.Map,org.codehaus.jettison.json.JSONObject"%>
<%!static String h(Object v) { return v == null ? "" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(v.toString()); }%>
<%
	// The reader/writer command for this card: the card's data over defaults for what the data leaves out.
	Map<String, String> data = (Map<String, String>) request.getAttribute("retData");
	JSONObject param = new JSONObject();
	param.put("CommCode", data == null ? 3 : 2);
	param.put("CardVersion", 1);
	param.put("CardType", data == null ? 2 : 3);
	param.put("ValidStartDate", request.getAttribute("validStartTime") == null ? "0" : request.getAttribute("validStartTime"));
	param.put("ValidEndDate", request.getAttribute("validEndTime") == null ? "0" : request.getAttribute("validEndTime"));
	for (String key : new String[] { "deviceID1", "privilege1", "deviceID2", "privilege2", "ManageFunOpt" }) {
		param.put(key, 0);
	}
	if (data != null) {
		for (Map.Entry<String, String> entry : data.entrySet()) {
			param.put(entry.getKey(), entry.getValue());
		}
	}
%>
<html><head><title>Write an IC card</title></head><body>
<h3>Write an IC card</h3>
<% if (data != null) { %>
<p>Person <%= h(data.get("Pin")) %> <%= h(request.getAttribute("persName")) %> <%= h(request.getAttribute("LastName")) %>,
card <%= h(request.getAttribute("cardNo")) %> (logical number <%= h(request.getAttribute("logicalCardNo")) %>) <%= h(request.getAttribute("writeError")) %></p>
<% } %>
<form action="${pageContext.request.contextPath}/persICDataOptionAction!getEncryContent.action" method="post">
<p>Reader time <input name="myTime" value="<%= System.currentTimeMillis() / 1000 %>"/></p>
<p>Command<br/><textarea name="param" rows="6" cols="80"><%= h(param) %></textarea></p>
<input type="submit" value="Build the command"/>
</form>
<% if (data != null) { %>
<form action="${pageContext.request.contextPath}/persCardAction!persIssueCardWrite.action" method="post">
<input type="hidden" name="cardNos" value="<%= h(request.getAttribute("logicalCardNo")) %>"/>
<p>Record the card as written with state <input name="cardState" value="11" size="3"/> <input type="submit" value="Record"/></p>
</form>
<% } %>
</body></html>
