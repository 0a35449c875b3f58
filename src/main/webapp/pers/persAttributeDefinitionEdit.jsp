<%@ page contentType="text/html;charset=UTF-8"%><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%><%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<%-- Custom attribute form (persAttributeDefinitionAction!getById): tempPersAttrDef, or for a new one defaultX/defaultY,
     defFiledIndex and maxLimit (32 attributes exist); saved by !edit. --%>
<html><head><title>Custom attribute</title></head><body>
<h3>Custom attribute</h3>
<p>${maxLimit ? 'No more attributes can be added (32 at most).' : ''}</p>
<form method="post" action="persAttributeDefinitionAction!edit.action">
<input type="hidden" name="perAttrDef.id" value="${tempPersAttrDef.id}"/>
<c:if test="${not empty tempPersAttrDef.sqlStr}"><input type="hidden" name="perAttrDef.sqlStr" value="${fn:escapeXml(tempPersAttrDef.sqlStr)}"/></c:if>
<input type="hidden" name="perAttrDef.personType" value="${empty tempPersAttrDef ? 0 : tempPersAttrDef.personType}"/>
<p>Name <input name="perAttrDef.attrName" value="${fn:escapeXml(tempPersAttrDef.attrName)}"/></p>
<p>Control <select name="perAttrDef.controlType">
 <option value="text">text</option>
 <option value="select" ${tempPersAttrDef.controlType == 'select' ? 'selected' : ''}>select</option></select>
 Values (a;b;c) <input name="perAttrDef.attrValue" value="${fn:escapeXml(tempPersAttrDef.attrValue)}"/></p>
<p>Row <input name="perAttrDef.positionX" value="${empty tempPersAttrDef ? defaultX : tempPersAttrDef.positionX}"/>
 Column <input name="perAttrDef.positionY" value="${empty tempPersAttrDef ? defaultY : tempPersAttrDef.positionY}"/>
 Field index <input name="perAttrDef.filedIndex" value="${empty tempPersAttrDef ? defFiledIndex : tempPersAttrDef.filedIndex}"/></p>
<p>Show in list <input type="checkbox" name="perAttrDef.showTable" value="true" ${tempPersAttrDef.showTable ? 'checked' : ''}/></p>
<input type="submit" value="Save"/>
</form>
</body></html>
