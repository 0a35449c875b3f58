<%@ page contentType="text/html;charset=UTF-8"%><html><body><h3>Reset password</h3>
<p>invalidLink: ${invalidLink}</p>
<p>mailValid (link already used): ${mailValid}</p>
<p>timeout: ${timeout}</p>
<form method="post" action="persMailAction!loginPwdReset.do" ${timeout == 'false' ? '' : 'hidden'}>
<input type="hidden" name="uname" value="${account}"/>
<input type="hidden" name="sendDate" value="${sendDate}"/>
<input type="hidden" name="token" value="${token}"/>
<p>New password <input type="password" name="password"/></p>
<p><input type="submit" value="Reset"/></p>
</form></body></html>
