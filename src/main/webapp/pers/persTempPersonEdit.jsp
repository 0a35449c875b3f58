<%@ page contentType="text/html;charset=UTF-8"%><%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<%-- Temporary person form (persTempPersonAction!getById): the action's entity; saved with its photo (a new upload, else the one it has) by !edit. --%>
<html><head><title>Temporary person</title></head><body>
<h3>Temporary person</h3>
<form method="post" action="persTempPersonAction!edit.action" enctype="multipart/form-data">
<input type="hidden" name="entity.id" value="${entity.id}"/>
<p>PIN <input name="entity.pin" value="${fn:escapeXml(entity.pin)}"/></p>
<p>First name <input name="entity.name" value="${fn:escapeXml(entity.name)}"/>
 Last name <input name="entity.lastName" value="${fn:escapeXml(entity.lastName)}"/></p>
<p>Device serial no. <input name="entity.sn" value="${fn:escapeXml(entity.sn)}"/></p>
<p>Photo <input type="file" name="upload"/> ${fn:escapeXml(entity.photoPath)}</p>
<input type="hidden" name="entity.photoPath" value="${fn:escapeXml(entity.photoPath)}"/>
<input type="submit" value="Save"/>
</form>
</body></html>
