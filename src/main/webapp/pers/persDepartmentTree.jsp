<%@ page contentType="text/html;charset=UTF-8"%><html><body><h3>persDepartmentTree (placeholder)</h3><p>attributes: ${requestScope}</p><p>parameters: ${param}</p></body></html>
