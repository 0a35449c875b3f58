<%@ page contentType="text/html;charset=UTF-8"%>
<%!static String h(Object v) { return v == null ? "" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(v.toString()); }%>
<html><head><title>Report cards lost</title></head><body>
<h3>Report cards lost</h3>
<p><%= h(request.getAttribute("note")) %></p>
<p>Cards: <%= h(request.getAttribute("lossCards")) %> (logical numbers <%= h(request.getAttribute("lossLogicalCards")) %>)</p>
<form action="${pageContext.request.contextPath}/persCardAction!batchCardLoss.action" method="post">
<input type="hidden" name="ids" value="<%= h(request.getAttribute("ids")) %>"/>
<p><label><input type="checkbox" name="isWriteCard"/> also written to an IC management card</label></p>
<input type="submit" value="Report lost"/>
</form>
</body></html>
