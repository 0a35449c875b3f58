// Stand-in for the platform's mail log entity (base_mail): one mail the system sent or tried to send.
package com.zk.base.entity;

import java.io.Serializable;
import java.sql.Timestamp;

public class BaseMail implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String sender;
	private String receiver;
	private String subject;
	private String content;
	private Timestamp commitTime;
	private Timestamp sendTime;
	/** BaseConstUtil.SEND_SUCCESS or SEND_FAILED. */
	private Short ret;
	private String retMessage;

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Timestamp getCommitTime() {
		return commitTime;
	}

	public void setCommitTime(Timestamp commitTime) {
		this.commitTime = commitTime;
	}

	public void setSendTime(Timestamp sendTime) {
		this.sendTime = sendTime;
	}

	public void setRet(Short ret) {
		this.ret = ret;
	}

	public void setRetMessage(String retMessage) {
		this.retMessage = retMessage;
	}
}
