<%@ page contentType="text/html;charset=UTF-8"%><%-- The form of persPersonEdit.jsp (the bundles hold one language). --%><jsp:include page="persPersonEdit.jsp"/>
