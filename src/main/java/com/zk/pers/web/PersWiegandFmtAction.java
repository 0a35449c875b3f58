/*
 * Handles web requests for Wiegand formats: listing, saving, deleting, existence checks, loading
 * one record for the edit page, listing names as JSON and checking a site code against its bit
 * width. A format is stored as two strings with one character per bit. One is a card string using
 * letters such as c, s, m, f and p; the other is a parity string using o, e and b, with x for
 * unused bits. On save, wiegandFmtStr turns the page's 1-based start and count fields into those
 * strings. On load, getParity turns the strings back into start and count values for the page.
 */
package com.zk.pers.web;

import com.zk.base.util.BaseStringUtil;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.web.ExportCrudAction;
import com.zk.pers.biz.impl.PersWiegandFmtBiz;
import com.zk.pers.entity.PersWiegandFmt;
import com.zk.pers.util.PersConstUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PersWiegandFmtAction extends ExportCrudAction<PersWiegandFmt, PersWiegandFmtBiz> {
	private static Logger logger = Logger.getLogger(PersWiegandFmtAction.class);
	/**
	 * Filled through setWiegandFmt and read by the list, save, existence and load actions. It
	 * starts as an empty entity rather than null.
	 */
	private PersWiegandFmt wiegandFmt = new PersWiegandFmt();

	/**
	 * Lists formats but leaves out the record with id 1 by adding an extra HQL condition. The
	 * submitted format is passed on as the entity before the inherited listing runs.
	 */
	public String getAll() {

		// id等于1的韦根格式不需要可见
		pager.putConnectHql(" and e.id > 1");
		entity = wiegandFmt;
		return super.getAll();
	}

	/**
	 * Saves a format, storing a null default flag as false. Only in the default mode is the bit
	 * layout rebuilt from the page's start and count fields. In other modes the submitted cardFmt
	 * and parityFmt are saved as they are.
	 */
	@LogRequest(requestParams = "wiegandFmt.id/wiegandFmt.name")
	public String edit() {
		if (wiegandFmt.getIsDefaultFmt() == null) {
			wiegandFmt.setIsDefaultFmt(false);
		}
		// 当选择普通模式时才需要解析
		if (wiegandFmt.getWiegandMode() == PersConstUtil.WG_DEFAULT_MODE) {
			String ret = wiegandFmtStr(wiegandFmt);
			// wiegandFmtStr joins its two strings with exactly one colon, and neither part can
			// contain one. So the limit of 2 yields the card format first and the parity format
			// second.
			String[] retArray = ret.split(":", 2);
			if (retArray.length == 2) {
				wiegandFmt.setCardFmt(retArray[0]);
				wiegandFmt.setParityFmt(retArray[1]);
			}
		}
		biz.edit(wiegandFmt);
		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * Deletes the formats named in the comma-separated ids parameter. It skips empty entries and
	 * any id not above INIT_DATA_COUNT, so the initial records remain. For example, "3,,12" with a
	 * limit under 3 passes "3,12" to biz.del. If no id is left, nothing is deleted and a 500 code
	 * with the pers_wgFmt_verify4 message is written. A non-numeric id makes parseInt throw
	 * NumberFormatException.
	 */
	@LogDB(items = { @LogDBItem(entityClass = "PersWiegandFmt", entityFields = "name") })
	public String del() {
		String ids = request.getParameter("ids");
		String[] tempArray = ids.split(",");
		List<String> idList = new ArrayList<String>();
		for (String id : tempArray) {
			// 初始化数据不能删除
			if (!"".equals(id) && Integer.parseInt(id) > PersConstUtil.INIT_DATA_COUNT) {
				idList.add(id);
			}
		}
		if (idList.size() > 0) {
			biz.del(BaseStringUtil.join(idList, ","));
		} else {
			this.retStr = "500";
			msgStr = "${pers_wgFmt_verify4}";
		}
		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * Writes the opposite of biz.isExist for the submitted format, so a true response means
	 * biz.isExist returned false.
	 */
	public String isExist() {
		isExist = !biz.isExist(wiegandFmt);
		writerRetResult(isExist);
		return null;
	}

	/**
	 * Loads one format for the edit page. With no id parameter but a submitted cardFmt, it uses
	 * the first record matching the submitted format by example, or the submitted format itself
	 * when nothing matches. Otherwise it parses and loads the id parameter. Any exception is
	 * logged and the edit page is still returned, carrying only the attributes set before the
	 * failure.
	 */
	public String getById() {
		try {
			String id = request.getParameter("id");
			PersWiegandFmt tempWiegandFmt = null;
			if (StringUtils.isEmpty(id) && StringUtils.isNotEmpty(wiegandFmt.getCardFmt())) {
				List<PersWiegandFmt> list = biz.findByExample(wiegandFmt);
				if (list.size() > 0) {
					tempWiegandFmt = list.get(0);
				} else {
					tempWiegandFmt = wiegandFmt;
				}
			} else {
				tempWiegandFmt = biz.get(Integer.parseInt(id));
			}
			request.setAttribute("tempWiegandFmt", tempWiegandFmt);
			request.setAttribute("editPage", true);
			String parityFmt = tempWiegandFmt.getParityFmt();
			String cardFmt = tempWiegandFmt.getCardFmt();
			/** get "odd" start bit and occupy bit */
			int[] odd = getParity(parityFmt, 'o');
			request.setAttribute("oStart", odd[0]);
			request.setAttribute("oCount", odd[1]);
			/** get "even" start bit and occupy bit */
			int[] even = getParity(parityFmt, 'e');
			request.setAttribute("eStart", even[0]);
			request.setAttribute("eCount", even[1]);
			/** get "cid" start bit and occupy bit */
			int[] cid = getParity(cardFmt, 'c');
			request.setAttribute("cStart", cid[0]);
			request.setAttribute("cCount", cid[1]);
			/** get "siteCode" start bit and occupy bit */
			int[] siteCode = getParity(cardFmt, 's');
			request.setAttribute("sStart", siteCode[0]);
			request.setAttribute("sCount", siteCode[1]);
			/** get "fCode" start bit and occupy bit */
			int[] fCode = getParity(cardFmt, 'f');
			request.setAttribute("fStart", fCode[0]);
			request.setAttribute("fCount", fCode[1]);
			/** get "mCode" start bit and occupy bit */
			int[] mCode = getParity(cardFmt, 'm');
			request.setAttribute("mStart", mCode[0]);
			request.setAttribute("mCount", mCode[1]);
			/** get two parity position */
			int[] parity = getParity(cardFmt, 'p');
			request.setAttribute("firstParity", parity[0]);
			request.setAttribute("secondParity", parity[1]);
		} catch (Exception e) {
			logger.error("", e);
		}
		return "editPage";
	}

	/**
	 * get start bit and occupy bit
	 * 
	 * @param fmt
	 *            "x", "o", "e" or "b", or "c", "s", "m", "f" or "p"
	 * @param chr
	 *            1 character
	 * @return []{start,occupy}
	 */
	public int[] getParity(String fmt, char chr) {
		String str = String.valueOf(chr);
		int[] tempArray = new int[2];
		// For p the pair holds the 1-based first and last parity positions rather than a start and
		// a count. A single p gives the same value twice, and no p gives 0 and 0.
		if ('p' == chr) {
			tempArray[0] = fmt.indexOf(str) + 1;
			tempArray[1] = fmt.lastIndexOf(str) + 1;
		} else {
			// The start is the 1-based first position. The count spans from the first to the last
			// occurrence inclusive, so any gap between occurrences is counted too. An absent
			// letter gives 0 and 0.
			tempArray[0] = fmt.indexOf(str) + 1;
			int length = fmt.lastIndexOf(str) - fmt.indexOf(str);
			if (fmt.lastIndexOf(str) == -1) {
				tempArray[1] = 0;
			} else {
				tempArray[1] = length > 0 ? length + 1 : 1;
			}
			// A b bit belongs to both the odd and the even range. Its run is added to the count,
			// and when the letter starts after the b run, the start moves back over it. Example
			// "eeebbooo": o has start 6 and count 3, and the b run starts at 4 with length 2, so
			// odd becomes start 4, count 5. Even becomes start 1, count 5.
			if ('o' == chr || 'e' == chr) {
				int bStart = fmt.indexOf('b') + 1;
				int bLength = fmt.lastIndexOf('b') - fmt.indexOf('b');
				if (bStart > 0) {
					tempArray[1] = tempArray[1] + bLength + 1;
					if (tempArray[0] > bStart) {
						tempArray[0] = tempArray[0] - (bLength + 1);
					}
				}
			}
		}
		return tempArray;
	}

	/**
	 * The reverse of getParity: builds strings of wiegandCount characters from the request's
	 * 1-based start and count fields. wgFmt must already have its wiegandCount set. Bits outside
	 * every range stay x.
	 */
	public String wiegandFmtStr(PersWiegandFmt wgFmt) {
		// get start bit & occupy bit
		String oStart = request.getParameter("oStart");
		String oCount = request.getParameter("oCount");
		String eStart = request.getParameter("eStart");
		String eCount = request.getParameter("eCount");
		String cStart = request.getParameter("cStart");
		String cCount = request.getParameter("cCount");
		String sStart = request.getParameter("sStart");
		String sCount = request.getParameter("sCount");
		String mStart = request.getParameter("mStart");
		String mCount = request.getParameter("mCount");
		String firstParity = request.getParameter("firstParity");
		String secondParity = request.getParameter("secondParity");

		// construct odd/even parity format
		char[] chr = new char[wgFmt.getWiegandCount()];
		for (int i = 0; i < wgFmt.getWiegandCount(); i++) {
			chr[i] = 'x';
		}
		int oMin = -1;
		int oMax = -1;
		int eMin = -1;
		int eMax = -1;
		if (oStart != null && !"".equals(oStart) && oCount != null && !"".equals(oCount)) {
			// Converts to 0-based inclusive indexes, min = start-1 and max = start+count-2, so
			// start 2 with count 3 covers indexes 1 to 3. A missing start or count leaves -1 and
			// -1, which no index falls inside.
			oMin = Integer.parseInt(oStart) - 1;
			oMax = Integer.parseInt(oStart) + Integer.parseInt(oCount) - 2;
		}
		if (eStart != null && !"".equals(eStart) && eCount != null && !"".equals(eCount)) {
			eMin = Integer.parseInt(eStart) - 1;
			eMax = Integer.parseInt(eStart) + Integer.parseInt(eCount) - 2;
		}
		for (int i = 0; i < wgFmt.getWiegandCount(); i++) {
			if (oMin <= i && i <= oMax) {
				chr[i] = 'o';
			}
			if (eMin <= i && i <= eMax) {
				// if odd bit and even bit overlap, the location denote 'b'
				chr[i] = (chr[i] == 'o') ? 'b' : 'e';
			}
		}
		// Copied out before chr is reset, because the same array is reused for the card string.
		String oddEvenStr = new String(chr);

		// construct card data&parity/cid/siteCode/mCode format
		for (int i = 0; i < wgFmt.getWiegandCount(); i++) {
			chr[i] = 'x';
		}
		int cMin = -1;
		int cMax = -1;
		int sMin = -1;
		int sMax = -1;
		int mMin = -1;
		int mMax = -1;
		if (cStart != null && !"".equals(cStart) && cCount != null && !"".equals(cCount)) {
			cMin = Integer.parseInt(cStart) - 1;
			cMax = Integer.parseInt(cStart) + Integer.parseInt(cCount) - 2;
		}
		if (sStart != null && !"".equals(sStart) && sCount != null && !"".equals(sCount)) {
			sMin = Integer.parseInt(sStart) - 1;
			sMax = Integer.parseInt(sStart) + Integer.parseInt(sCount) - 2;
		}
		if (mStart != null && !"".equals(mStart) && mCount != null && !"".equals(mCount)) {
			mMin = Integer.parseInt(mStart) - 1;
			mMax = Integer.parseInt(mStart) + Integer.parseInt(mCount) - 2;
		}
		// Ranges are written in the order c, s, m, so where they overlap the later letter wins. No
		// f range is built here.
		for (int i = 0; i < wgFmt.getWiegandCount(); i++) {
			if (cMin <= i && i <= cMax) {
				chr[i] = 'c';
			}
			if (sMin <= i && i <= sMax) {
				chr[i] = 's';
			}
			if (mMin <= i && i <= mMax) {
				chr[i] = 'm';
			}
		}

		// firstParity,secondParity
		short fParity = (firstParity != null && !"".equals(firstParity)) ? Short.parseShort(firstParity) : 0;
		short sParity = (secondParity != null && !"".equals(secondParity)) ? Short.parseShort(secondParity) : 0;
		// 向前端显示的校验位下标参照cardfmt中同样进行递减，后台保存时将该下标+1
		if (fParity != 0 && fParity <= wgFmt.getWiegandCount()) {
			// Parity positions are 1-based and written after the ranges, so they override any
			// range letter. A value of 0 or above wiegandCount is ignored.
			chr[fParity - 1] = 'p';
		}
		if (sParity != 0 && sParity <= wgFmt.getWiegandCount()) {
			chr[sParity - 1] = 'p';
		}
		String cidCompStr = new String(chr);
		// Card string first, then parity string, which is the order edit expects when it splits.
		return cidCompStr + ":" + oddEvenStr;
	}

	/**
	 * 组装韦根格式json
	 */
	public String getAllJsonData() throws Exception {
		// Lists every format from biz.getAll, without the id condition that getAll adds. Each one
		// becomes an object holding wiegandId and wiegandName.
		List<PersWiegandFmt> wiegandFmtList = biz.getAll();
		JSONArray jsonArray = new JSONArray();
		for (PersWiegandFmt wiegandFmt : wiegandFmtList) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("wiegandId", wiegandFmt.getId());
			jsonObject.put("wiegandName", wiegandFmt.getName());
			jsonArray.put(jsonObject);
		}
		printWriter(jsonArray);
		return null;
	}

	/**
	 * 韦根 自定义时 判断code是否大于最大值
	 * 
	 */
	public String checkSiteCode() {
		// The largest code that fits in siteCodeCount bits is 2^count-1. With 8 bits that is 255,
		// so 255 prints true and 256 prints false. Missing or non-numeric parameters make the
		// BigInteger or parseInt calls throw.
		String siteCode = request.getParameter("siteCode");
		String siteCodeCount = request.getParameter("siteCodeCount");
		boolean ret = true;
		BigInteger siteCodeNum = new BigInteger(siteCode);
		BigInteger maxSiteCode = new BigInteger("2").pow(Integer.parseInt(siteCodeCount)).subtract(new BigInteger("1"));
		if (siteCodeNum.compareTo(maxSiteCode) > 0) {
			ret = false;
		}
		printWriter(ret);
		return null;
	}

	public PersWiegandFmt getWiegandFmt() {
		return wiegandFmt;
	}

	public void setWiegandFmt(PersWiegandFmt wiegandFmt) {
		this.wiegandFmt = wiegandFmt;
	}
}
