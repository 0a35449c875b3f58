<%@ page contentType="text/html;charset=UTF-8"%>
<%!static String h(Object v) { return v == null ? "" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(v.toString()); }%>
<html><head><title>Department change</title></head><body>
<h3>Move persons to another department</h3>
<p>Persons: <%= h(request.getAttribute("selectedPerson")) %></p>
<form action="${pageContext.request.contextPath}/persPersonAction!batchPersonChange.action" method="post">
<input type="hidden" name="ids" value="<%= h(request.getAttribute("ids")) %>"/>
<p>Department id <input name="user.dept.id"/></p>
<p>Reason <input name="changeReason"/></p>
<p>Change level (flag) <input name="flag"/></p>
<input type="submit" value="Save"/>
</form>
</body></html>
