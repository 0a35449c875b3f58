<%@ page contentType="text/html;charset=UTF-8" import="com.zk.pers.entity.PersPerson"%>
<%!static String h(Object v) { return v == null ? "" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(v.toString()); }%>
<% PersPerson p = (PersPerson) request.getAttribute("tempPerson"); if (p == null) { p = new PersPerson(); } %>
<html><head><title>My profile</title></head><body>
<h3>My profile <%= h(p.getPin()) %></h3>
<form action="${pageContext.request.contextPath}/persPersonAction!editAuthPerson.action" method="post">
<input type="hidden" name="user.id" value="<%= h(p.getId()) %>"/>
<p>Name <input name="user.name" value="<%= h(p.getName()) %>"/></p>
<p>Email <input name="user.email" value="<%= h(p.getEmail()) %>"/></p>
<p>Mobile phone <input name="user.mobilePhone" value="<%= h(p.getMobilePhone()) %>"/></p>
<p>Self-service password <input type="password" name="user.selfPwd" value="<%= h(p.getSelfPwd()) %>"/></p>
<input type="submit" value="Save"/>
</form>
</body></html>
