// Stand-in for the platform's mail service contract: the mail log and whether the mail server settings are complete.
package com.zk.base.biz;

import com.zk.base.entity.BaseMail;
import com.zk.common.biz.generic.IBaseBiz;

public interface IBaseMailBiz extends IBaseBiz<BaseMail> {

	/** True when the settings base.mailServerHost, -Port, -UserName, -Password and -FromAddress are all set. */
	boolean completeMailInfo();
}
