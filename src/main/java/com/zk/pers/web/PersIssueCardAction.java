/*
 * Lists issue-card records through the inherited CRUD query, and sorts them by changeTime
 * descending when no sort is given.
 */
package com.zk.pers.web;

import com.zk.common.web.ExportCrudAction;
import com.zk.pers.biz.impl.PersIssueCardBiz;
import com.zk.pers.entity.PersIssueCard;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PersIssueCardAction extends ExportCrudAction<PersIssueCard, PersIssueCardBiz>{
	private PersIssueCard persIssueCard = new PersIssueCard();
	/**
	 * 查询发卡记录，未指定排序时按变更时间倒序
	 */
	@Override
	public String getAll(){
		// Only an exact empty orderBy gets the default sort.
		if("".equals(pager.getOrderBy())){
			pager.setOrderBy("changeTime");
			pager.setOrderType("desc");
		}
    	// The bound persIssueCard becomes the inherited entity before the base query runs.
    	entity = persIssueCard;
    	return super.getAll();
    }

	public PersIssueCard getPersIssueCard() {
		return persIssueCard;
	}

	public void setPersIssueCard(PersIssueCard persIssueCard) {
		this.persIssueCard = persIssueCard;
	}
	
	
}
