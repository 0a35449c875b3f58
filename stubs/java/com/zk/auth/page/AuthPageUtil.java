// Stand-in for the platform's grid paging reply: one page of the entities like an example, as {"total":n,"rows":[..]}.
package com.zk.auth.page;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hibernate.SessionFactory;

import com.zk.common.bean.PagerBean;
import com.zk.common.biz.IBaseBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.web.CrudAction;

public class AuthPageUtil {

	/**
	 * Writes the grid page of CrudAction.pageReply for the example and pager, a row holding the id and the simple
	 * properties. baseBiz and the last argument are not needed for it.
	 */
	@SuppressWarnings("rawtypes")
	public void responsePagerData(HttpServletRequest request, HttpServletResponse response, PagerBean pager, IBaseBiz baseBiz,
			Object example, Object unused) throws IOException {
		SessionFactory sessionFactory = ApplicationContextUtil.getBean(SessionFactory.class);
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(CrudAction.pageReply(example, pager, CrudAction.simpleColumns(sessionFactory.getClassMetadata(example.getClass())),
				request).toString());
		response.getWriter().flush();
	}
}
