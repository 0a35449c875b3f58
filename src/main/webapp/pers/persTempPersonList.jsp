<%@ page contentType="text/html;charset=UTF-8"%>
<%-- Temporary persons (menu entry pers_listPersTempPerson.action): rows of persTempPersonAction!getAll; approve (!check),
     delete (!del), edit (!getById). --%>
<html><head><title>Temporary persons</title></head><body>
<h3>Temporary persons</h3>
<table border="1" id="rows"><tr><th></th><th>PIN</th><th>First name</th><th>Last name</th><th>Device</th><th>Photo</th></tr></table>
<p><button onclick="run('check')">Approve</button> <button onclick="run('del')">Delete</button>
 <a href="persTempPersonAction!getById.action">New</a></p>
<script>
function text(v) { return v == null ? '' : String(v); }
fetch('persTempPersonAction!getAll.action?pager.pageSize=1000').then(function (r) { return r.json(); }).then(function (grid) {
	grid.rows.forEach(function (p) {
		var tr = document.getElementById('rows').insertRow();
		tr.insertCell().innerHTML = '<input type="checkbox" value="' + p.id + '"/> <a href="persTempPersonAction!getById.action?id=' + p.id + '">edit</a>';
		[p.pin, p.name, p.lastName, p.sn, p.photoPath].forEach(function (v) { tr.insertCell().textContent = text(v); });
	});
});
function run(method) {
	var ids = Array.prototype.map.call(document.querySelectorAll('#rows input:checked'), function (c) { return c.value; }).join(',');
	fetch('persTempPersonAction!' + method + '.action', { method: 'POST', body: new URLSearchParams({ ids: ids }) })
		.then(function (r) { return r.json(); }).then(function (reply) { alert(reply.ret + ' ' + reply.msg); location.reload(); });
}
</script>
</body></html>
