// Stand-in for the platform's mail sender: an HTML mail through javax.mail to the SMTP server a MailSenderBean names.
package com.zk.common.util;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import com.zk.common.bean.MailSenderBean;

public class SimpleMailUtil {

	private static final SimpleMailUtil instance = new SimpleMailUtil();

	public static SimpleMailUtil getInstance() {
		return instance;
	}

	/**
	 * Sends mail's content as HTML from its fromAddress (shown as displayName) to its toAddress, signing in when
	 * mail.isValidate(); a refusal of the server is thrown as it comes (its message carries the SMTP reply code).
	 */
	public boolean sendHtmlMail(MailSenderBean mail, String displayName) throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", mail.getMailServerHost());
		props.put("mail.smtp.port", mail.getMailServerPort());
		props.put("mail.smtp.auth", String.valueOf(mail.isValidate()));
		props.put("mail.smtp.connectiontimeout", "10000");
		props.put("mail.smtp.timeout", "10000");
		Session session = Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(mail.getUserName(), mail.getPassword());
			}
		});
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(mail.getFromAddress(), displayName, "UTF-8"));
		message.setRecipient(Message.RecipientType.TO, new InternetAddress(mail.getToAddress()));
		message.setSubject(mail.getSubject(), "UTF-8");
		message.setContent(mail.getContent(), "text/html;charset=UTF-8");
		message.setSentDate(new Date());
		Transport.send(message);
		return true;
	}
}
