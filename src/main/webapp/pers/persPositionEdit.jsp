<%@ page contentType="text/html;charset=UTF-8"%><%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<%-- Position form (persPositionAction!getById): the action's entity; saved by !edit. --%>
<html><head><title>Position</title></head><body>
<h3>Position</h3>
<form method="post" action="persPositionAction!edit.action">
<input type="hidden" name="entity.id" value="${entity.id}"/>
<p>Code <input name="entity.code" value="${fn:escapeXml(entity.code)}"/></p>
<p>Name <input name="entity.name" value="${fn:escapeXml(entity.name)}"/></p>
<p>Sort no. <input name="entity.sortNo" value="${entity.sortNo}"/></p>
<p>Parent id <input name="entity.parentPosition.id" value="${entity.parentPosition.id}"/></p>
<input type="submit" value="Save"/>
</form>
</body></html>
