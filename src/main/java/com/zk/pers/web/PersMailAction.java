/*
 * Runs a self-service password reset by mail. sendMail looks up the person by pin and checks that
 * the given address matches the stored one. It then builds a reset link to this server that
 * carries the encoded account, the send time and a random token, mails it, logs the mail, and
 * records the link in Redis with the value "false". jumpPwdReset reads that key's state and the
 * 24-hour window to choose what the reset page shows. loginPwdReset checks the key again, stores
 * the new password, and sets the key to "true" so the link cannot be used twice. All three must
 * build the same "MAIL_VALID_%s_DATE_%s_TOKEN_%s" key from the same encoded strings.
 */
package com.zk.pers.web;

import com.zk.base.biz.IBaseMailBiz;
import com.zk.base.entity.BaseMail;
import com.zk.base.util.BaseConstUtil;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.bean.MailSenderBean;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.B64;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Redis;
import com.zk.common.util.SimpleMailUtil;
import com.zk.common.web.BaseAction;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersPerson;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope(value = "prototype")
public class PersMailAction extends BaseAction {

    @Autowired
    private IPersPersonBiz personBiz;

    @Autowired
    private IBaseMailBiz baseMailBiz;

    /**
     * One shared Redis client that holds the link states used by all three reset methods.
     */
    private Redis redis = Redis.getInstance();

    /**
     * Returns the local machine's host address for the link's host part; a lookup failure is
     * rethrown as a "400" business exception.
     */
    public static String getIPAddress() {
        try {
            InetAddress inetAddress = InetAddress.getLocalHost();
            return inetAddress.getHostAddress();
        } catch (UnknownHostException e) {
            throw new ZKBusinessException("400", e);
        }
    }

    @LogRequest(requestParams = "user")
    public String sendMail() throws Exception {
        // The same system long date format is later used to parse the send date, so the 24-hour
        // check depends on it matching here.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(EnvironmentUtil.getSysLongDataFmt());
        String username = request.getParameter("user");
        // 通过唯一编号查询对应人员
        PersPerson persPerson = personBiz.findUniqueBy("pin", username);
        if (persPerson != null) {
            String mail = request.getParameter("mail");
            String basePath = request.getRequestURL().toString();
            // 获取当前部署项目上下文路径
            String changeBasePath = basePath.substring(0, basePath.lastIndexOf("/") + 1);
            // the host gives way to the server's address; the port (none in the URL for a default port) and the path stay
            String webPath = changeBasePath.substring(0, changeBasePath.indexOf("//") + 2) + getIPAddress()
                    + changeBasePath.substring(changeBasePath.indexOf("//") + 2).replaceFirst("^[^:/]*", "");
            StringBuffer url = new StringBuffer(webPath);
            url.append("persMailAction!jumpPwdReset.do?");
            // These encoded strings are used both in the link and in the Redis key, so the later
            // lookups match only when the link's parameters are unchanged.
            String name = B64.getBase64(username);
            url.append("account=" + name);
            String currDate = B64.getBase64(simpleDateFormat.format(new Date()));
            url.append("&sendDate=" + currDate);
            // A random token, without which the link (account and send time are guessable) is not valid
            String token = UUID.randomUUID().toString();
            url.append("&token=" + token);

            MailSenderBean mailSenderBean = new MailSenderBean();

            mailSenderBean.setMailServerHost(PropertiesUtil.getValue("base.mailServerHost"));
            mailSenderBean.setMailServerPort(PropertiesUtil.getValue("base.mailServerPort"));
            mailSenderBean.setValidate(true);
            mailSenderBean.setUserName(PropertiesUtil.getValue("base.mailUserName"));
            mailSenderBean.setPassword(PropertiesUtil.getValue("base.mailPassword"));
            mailSenderBean.setFromAddress(PropertiesUtil.getValue("base.mailFromAddress"));
            mailSenderBean.setToAddress(mail);

            // The trimmed stored address must equal the given one exactly, including case. A
            // mismatch yields returnMsg6 and incomplete mail settings yield returnMsg5; both
            // return before sending, so no Redis entry is made.
            if (persPerson.getEmail() != null && persPerson.getEmail().trim().equals(mail)) {
                if (!baseMailBiz.completeMailInfo()) {
                    request.setAttribute("result", "error");
                    request.setAttribute("message",
                            PageUtil.i18n(request, "${auth_mail_returnMsg5}"));
                    return "success";
                }
            } else {
                request.setAttribute("result", "error");
                request.setAttribute("message", PageUtil.i18n(request, "${auth_mail_returnMsg6}"));
                return "success";
            }
            mailSenderBean.setSubject(PageUtil.i18n(request, "${auth_mail_resetUserAndPwd}"));

            // The mail body is HTML, with i18n placeholders resolved for the request; the link
            // appears both as the href and as visible text.
            mailSenderBean
                    .setContent(PageUtil
                            .i18n(request,
                                    new StringBuilder()
                                            .append("<div style='height:380px;width:850px;padding-left:5px;'>${auth_mail_resetUserAndPwdMsg1}<div style='padding-left:40px;padding-top:5px;'>")
                                            .append("${auth_mail_resetUserAndPwdMsg2}<br><a href='").append(url).append("'> ").append(url).append("</a><br>")
                                            .append("<span style='color:red;'>(").append("${auth_mail_resetUserAndPwdMsg3}").append(")</span><br/>")
                                            .append("${auth_mail_resetUserAndPwdMsg4}").append("<br>")
                                            .append("<div style='padding-top:5px;padding-left:380px;margin-top:20px;'>")
                                            .append(PropertiesUtil.getValue("base.mailShowMailName")).append("<br>")
                                            .append(new SimpleDateFormat(EnvironmentUtil.getSysLongDataFmt()).format(new Date()))
                                            .append("</div>").append("</div>").append("</div>").toString()));

            BaseMail baseMail = new BaseMail();
            baseMail.setSender(mailSenderBean.getFromAddress());
            baseMail.setReceiver(mailSenderBean.getToAddress());
            baseMail.setSubject(mailSenderBean.getSubject());
            baseMail.setContent(mailSenderBean.getContent());
            baseMail.setCommitTime(new Timestamp(System.currentTimeMillis()));
            baseMail.setSendTime(baseMail.getCommitTime());
            baseMail.setRet(BaseConstUtil.SEND_SUCCESS);
            // Replaces the logged content with a plain-text version of the same message before it
            // is saved.
            baseMail.setContent(PageUtil
                    .i18n(request,
                            new StringBuilder().append("${auth_mail_resetUserAndPwdMsg1}${auth_mail_resetUserAndPwdMsg2}").append(url)
                                    .append("(").append("${auth_mail_resetUserAndPwdMsg3}").append(")").append("${auth_mail_resetUserAndPwdMsg4}")
                                    .append(PropertiesUtil.getValue("base.mailShowMailName")).append(new SimpleDateFormat(EnvironmentUtil.getSysLongDataFmt()).format(new Date()))
                                    .toString()));
            try {
                // The Redis entry is written only after sending succeeds; when sending fails no
                // key exists, so the link never validates.
                SimpleMailUtil.getInstance().sendHtmlMail(mailSenderBean,
                        PropertiesUtil.getValue("base.mailShowMailName"));
                //记录邮件有效
                redis.set(String.format("MAIL_VALID_%s_DATE_%s_TOKEN_%s", name, currDate, token), "false");
            } catch (Exception e) {
                baseMail.setRet(BaseConstUtil.SEND_FAILED);
                request.setAttribute("result", "error");
                // 返回错误信息
                String retMessage = "";
                // The error text is matched by substring in a fixed order and the first match
                // wins. With no match, an empty message is shown. The failed mail is still saved
                // with SEND_FAILED.
                String errorMessage = e.getMessage() == null ? "" : e.getMessage();
                if (errorMessage.contains("535")) {
                    retMessage = "${auth_mail_returnMsg1}";
                } else if (errorMessage.contains("smtp")
                        && errorMessage.contains("authentication failed")) {
                    retMessage = "${auth_mail_returnMsg2}";
                } else if (errorMessage.contains("454")) {
                    retMessage = "${auth_mail_returnMsg3}";
                } else if (errorMessage.contains("port")) {
                    retMessage = "${auth_mail_returnMsg4}";
                }
                request.setAttribute("message", PageUtil.i18n(request, retMessage));
                baseMail.setRetMessage(PageUtil.i18n(request, retMessage));
                baseMailBiz.save(baseMail);
                return "success";
            }
            baseMailBiz.save(baseMail);
            request.setAttribute("result", "true");
            String rtnMail = "";
            if (mail.contains("gmail")) {
                rtnMail = "http://mail.google.com";
            } else {
                rtnMail = "http://mail." + mail.split("@")[1];
            }
            request.setAttribute("showMail", mail);
            request.setAttribute("mail", rtnMail);
        } else {
            request.setAttribute("result", "false");
        }
        return "success";
    }

    public String loginPwdReset() throws IOException, ParseException {
        // 个人密码重设
        String uname = request.getParameter("uname");
        String selfPWD = request.getParameter("password");
        String sendDate = request.getParameter("sendDate");
        System.out.println(uname + " " + sendDate);
        // Built from the still-encoded parameters, since that is how sendMail stored the key.
        String redisMailKey = String.format("MAIL_VALID_%s_DATE_%s_TOKEN_%s", uname, sendDate, request.getParameter("token"));
        // Rejects a link that was never issued or whose key no longer reads "false", meaning
        // already used.
        if (!redis.exists(redisMailKey) || !"false".equals(redis.get(redisMailKey))) {
            printWriter("fail");
            return null;
        }
        uname = B64.getFromBase64(uname);
        sendDate = B64.getFromBase64(sendDate);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(EnvironmentUtil.getSysLongDataFmt());
        Date formatSendDate = simpleDateFormat.parse(sendDate);
        // Formatting and re-parsing the current time gives both dates the format's precision, so
        // the difference is not skewed by finer units.
        Date formatCurrDate = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
        long diff = formatCurrDate.getTime() - formatSendDate.getTime();
        long min = diff / (60 * 1000);
        // Accepts up to 1440 whole minutes, because integer division truncates. A difference of
        // 1440.9 minutes counts as 1440 and passes, and 1441 fails.
        if (min < (24 * 60) + 1) {
            try {
                PersPerson persperson = personBiz.findUniqueBy("pin", uname);
                persperson.setSelfPwd(selfPWD);
                personBiz.merge(persperson);
                //记录链接已使用
                redis.set(redisMailKey, "true");
            } catch (Exception e) {
                // A pin with no matching person fails at setSelfPwd and is rethrown as a "400"
                // business exception; the key then stays "false".
                throw new ZKBusinessException("400", e);
            }
            printWriter("success");
            return null;
        }
        printWriter("fail");
        return null;
    }

    //跳转到密码重置页面
    public String jumpPwdReset() throws Exception {
        String uname = request.getParameter("account");
        String sendDate = request.getParameter("sendDate");
        String token = request.getParameter("token");

        // The key has three states. Absent means an invalid link, "true" means it was already
        // used, and "false" means it is still open, in which case the 24-hour window is checked
        // and the encoded parameters are passed on to the reset form.
        if (!redis.exists(String.format("MAIL_VALID_%s_DATE_%s_TOKEN_%s", uname, sendDate, token))) {
            //如果无此key也说明不存在有效链接
            request.setAttribute("invalidLink", "true");
        } else if (redis.get(String.format("MAIL_VALID_%s_DATE_%s_TOKEN_%s", uname, sendDate, token)).equals("true")) {
            request.setAttribute("mailValid", "true");
        } else if (redis.get(String.format("MAIL_VALID_%s_DATE_%s_TOKEN_%s", uname, sendDate, token)).equals("false")) {
            String sendDateFromB64 = B64.getFromBase64(sendDate);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(EnvironmentUtil.getSysLongDataFmt());
            Date formatSendDate = simpleDateFormat.parse(sendDateFromB64);
            Date formatCurrDate = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
            long diff = formatCurrDate.getTime() - formatSendDate.getTime();
            long min = diff / (60 * 1000);
            // Uses the same 1440-minute window as loginPwdReset, so a link shown as valid here is
            // also accepted on submit within that window.
            if (min < (24 * 60) + 1) {
                request.setAttribute("timeout", "false");
            } else {
                request.setAttribute("timeout", "true");
            }
            //传用户名和重设时间参数
            request.setAttribute("account", uname);
            request.setAttribute("sendDate", sendDate);
            request.setAttribute("token", token);
        }
        return "jumpPwdReset";
    }

    //跳转到忘记密码页面
    public String jumpForgotPwd() {
        return "jumpForgotPwd";
    }
}
