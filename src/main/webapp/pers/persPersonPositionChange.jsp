<%@ page contentType="text/html;charset=UTF-8"%>
<%!static String h(Object v) { return v == null ? "" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(v.toString()); }%>
<html><head><title>Position change</title></head><body>
<h3>Change the persons' position</h3>
<p>Persons: <%= h(request.getAttribute("selectedPerson")) %></p>
<form action="${pageContext.request.contextPath}/persPersonAction!batchPositionChange.action" method="post">
<input type="hidden" name="ids" value="<%= h(request.getAttribute("ids")) %>"/>
<p>Position id <input name="user.position.id"/></p>
<p>Reason <input name="changeReason"/></p>
<input type="submit" value="Save"/>
</form>
</body></html>
