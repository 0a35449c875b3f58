<%@ page contentType="text/html;charset=UTF-8"%><%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<%-- Department form (persDepartmentAction!getById): tempDepartment, deptCallData ("parentId^parentName^grandparentId"); saved by !edit. --%>
<html><head><title>Department</title></head><body>
<h3>Department</h3>
<p>Parent: ${fn:escapeXml(deptCallData)}</p>
<form method="post" action="persDepartmentAction!edit.action">
<input type="hidden" name="department.id" value="${tempDepartment.id}"/>
<p>Code <input name="department.code" value="${fn:escapeXml(tempDepartment.code)}"/></p>
<p>Name <input name="department.name" value="${fn:escapeXml(tempDepartment.name)}"/></p>
<p>Sort no. <input name="department.sortNo" value="${tempDepartment.sortNo}"/></p>
<p>Parent id <input name="department.parentDept.id" value="${tempDepartment.parentDept.id}"/></p>
<input type="submit" value="Save"/>
</form>
</body></html>
