<%@ page contentType="text/html;charset=UTF-8"%><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%-- Sibling departments in order (persDepartmentAction!getChildDepByParentId): persDepartmentList; moved by !setDepartmentUp/Down. --%>
<html><head><title>Department order</title></head><body>
<h3>Department order</h3>
<table border="1">
<tr><th>Sort no.</th><th>Code</th><th>Name</th><th></th></tr>
<c:forEach var="d" items="${persDepartmentList}">
<tr><td>${d.sortNo}</td><td><c:out value="${d.code}"/></td><td><c:out value="${d.name}"/></td>
<td><a href="persDepartmentAction!setDepartmentUp.action?id=${d.id}">Up</a> <a href="persDepartmentAction!setDepartmentDown.action?id=${d.id}">Down</a></td></tr>
</c:forEach>
</table>
</body></html>
