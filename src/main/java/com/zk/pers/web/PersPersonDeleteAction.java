/*
 * Lists people in the deleted state and lets the user restore them or remove them permanently.
 * getAll fills the person filter and the pager, then hands them to the inherited listing. recover
 * and delReal first narrow the submitted ids through AuthPermUtil before passing them to the
 * business layer.
 */
package com.zk.pers.web;

import com.zk.auth.util.AuthPermUtil;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.web.ExportCrudAction;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.util.PersConstUtil;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PersPersonDeleteAction extends ExportCrudAction<PersPerson, IPersPersonBiz> {
	private static final long serialVersionUID = 1L;
	private PersPerson person = new PersPerson();

	/**
	 * @see com.zk.common.web.ExportCrudAction#getAll()
	 */
	@Override
	public String getAll() {
		// The deleted status is always forced onto the filter, so any status already set on person
		// is replaced.
		person.setStatus(PersConstUtil.PERSON_DEL);
		// Only an empty sort field gets the default order; a sort chosen by the caller is kept.
		if ("".equals(pager.getOrderBy())) {
			pager.setOrderBy("id");
			pager.setOrderType("desc");
		}
		// Extra HQL condition that leaves out rows whose personType is 1.
		pager.putConnectHql(" and e.personType <>1");
		// The base listing uses entity as its filter, so it must be set before super.getAll()
		// runs.
		entity = person;
		return super.getAll();
	}
	
	/**
	 * 恢复正常
	 * @return
	 * @throws Exception
	 */
	@LogDBItem(entityClass="PersPerson", entityFields={"pin","name"})
	public String recover() throws Exception {
		// Only ids that AuthPermUtil keeps for the current user reach the business call.
		String idsStr = AuthPermUtil.filterIdByUser(PersPerson.class, ids);
		biz.updateToRecoverNormal(idsStr);
		retStr = "ok";
		writerRetResult(retStr, msgStr);
		return null;
	}
	
	/**
	 * 真实删除
	 * @return
	 * @throws Exception
	 */
	@LogDBItem(entityClass="PersPerson", entityFields={"pin","name"})
	public String delReal() throws Exception {
		String idsStr = AuthPermUtil.filterIdByUser(PersPerson.class, ids);
		biz.delRealById(idsStr);
		retStr = "ok";
		writerRetResult(retStr, msgStr);
		return null;
	}

	public PersPerson getPerson() {
		return person;
	}

	public void setPerson(PersPerson person) {
		this.person = person;
	}
}
