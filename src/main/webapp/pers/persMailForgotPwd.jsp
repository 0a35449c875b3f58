<%@ page contentType="text/html;charset=UTF-8"%><html><body><h3>Forgot password</h3>
<form method="post" action="persMailAction!sendMail.action">
<p>Personnel ID <input name="user"/></p>
<p>Email <input name="mail"/></p>
<p><input type="submit" value="Send reset mail"/></p>
</form></body></html>
