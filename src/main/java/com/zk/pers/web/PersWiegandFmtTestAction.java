/*
 * Builds the combined "card:parity" Wiegand format string for a test page, stores it in the
 * request attribute wgFmt and returns the testWgFmt view. In mode wgModeOne the string is built
 * from 1-based start and count fields the same way PersWiegandFmtAction.wiegandFmtStr does. Here,
 * though, the bit total comes from the wgCount parameter and there is an extra f range. In any
 * other mode the submitted cardFmt and parityFmt are joined with a colon unchanged.
 */
package com.zk.pers.web;

import com.zk.common.web.BaseAction;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PersWiegandFmtTestAction extends BaseAction{
	
	private static Logger logger = Logger.getLogger(PersWiegandFmtTestAction.class);

	/**
	 * Any exception, such as an unparsable number, is logged, and the view is still returned
	 * without the wgFmt attribute.
	 */
	public String getWiegandFmtStr() {
		try {
			String mode = request.getParameter("mode");

			// get start bit & occupy bit
			String oStart = request.getParameter("oStart");
			String oCount = request.getParameter("oCount");
			String eStart = request.getParameter("eStart");
			String eCount = request.getParameter("eCount");
			String cStart = request.getParameter("cStart");
			String cCount = request.getParameter("cCount");
			String fStart = request.getParameter("fStart");
			String fCount = request.getParameter("fCount");
			String sStart = request.getParameter("sStart");
			String sCount = request.getParameter("sCount");
			String mStart = request.getParameter("mStart");
			String mCount = request.getParameter("mCount");
			String firstParity = request.getParameter("firstParity");
			String secondParity = request.getParameter("secondParity");
			String wiegandCount = request.getParameter("wgCount");

			String cardFmt = request.getParameter("cardFmt");
			String parityFmt = request.getParameter("parityFmt");

			String wgFmt = "";
			if ("wgModeOne".equals(mode)) {
				// construct odd/even parity format
				int wgCount = Integer.parseInt(wiegandCount);
				char[] chr = new char[wgCount];
				for (int i = 0; i < wgCount; i++) {
					chr[i] = 'x';
				}
				int oMin = -1;
				int oMax = -1;
				int eMin = -1;
				int eMax = -1;
				// Each range becomes 0-based inclusive indexes from start-1 to start+count-2.
				// Missing fields leave -1 to -1, which matches no index.
				if (StringUtils.isNotBlank(oStart) && oCount != null && !"".equals(oCount)) {
					oMin = Integer.parseInt(oStart) - 1;
					oMax = Integer.parseInt(oStart) + Integer.parseInt(oCount) - 2;
				}
				if (eStart != null && !"".equals(eStart) && eCount != null && !"".equals(eCount)) {
					eMin = Integer.parseInt(eStart) - 1;
					eMax = Integer.parseInt(eStart) + Integer.parseInt(eCount) - 2;
				}
				for (int i = 0; i < wgCount; i++) {
					if (oMin <= i && i <= oMax) {
						chr[i] = 'o';
					}
					if (eMin <= i && i <= eMax) {
						// if odd bit and even bit overlap, the location
						// denote 'b'
						chr[i] = (chr[i] == 'o') ? 'b' : 'e';
					}
				}
				// Copied out before chr is reset and reused for the card string.
				String oddEvenStr = new String(chr);

				// construct card data&parity/cid/siteCode/mCode/fcode format
				for (int i = 0; i < wgCount; i++) {
					chr[i] = 'x';
				}
				int cMin = -1;
				int cMax = -1;
				int fMin = -1;
				int fMax = -1;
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
				if (fStart != null && !"".equals(fStart) && fCount != null && !"".equals(fCount)) {
					fMin = Integer.parseInt(fStart) - 1;
					fMax = Integer.parseInt(fStart) + Integer.parseInt(fCount) - 2;
				}
				if (mStart != null && !"".equals(mStart) && mCount != null && !"".equals(mCount)) {
					mMin = Integer.parseInt(mStart) - 1;
					mMax = Integer.parseInt(mStart) + Integer.parseInt(mCount) - 2;
				}
				// Written in the order c, f, s, m, so on overlap the later letter wins. For
				// example, with wgCount 26, c at start 2 count 24 and s at start 2 count 8,
				// indexes 1 to 8 become s, 9 to 24 stay c, and indexes 0 and 25 stay x.
				for (int i = 0; i < wgCount; i++) {
					if (cMin <= i && i <= cMax) {
						chr[i] = 'c';
					}
					if (fMin <= i && i <= fMax) {
						chr[i] = 'f';
					}
					if (sMin <= i && i <= sMax) {
						chr[i] = 's';
					}
					if (mMin <= i && i <= mMax) {
						chr[i] = 'm';
					}
				}

				// firstParity,secondParity
				short fParity = (firstParity != null && !"".equals(firstParity)) ? Short.parseShort(firstParity)
						: 0;
				short sParity = (secondParity != null && !"".equals(secondParity)) ? Short.parseShort(secondParity)
						: 0;
				// 向前端显示的校验位下标参照cardfmt中同样进行递减，后台保存时将该下标+1
				if (fParity != 0 && fParity <= wgCount) {
					// Parity positions are 1-based and set after the ranges, so they override
					// them. A value of 0 or above wgCount is skipped.
					chr[fParity - 1] = 'p';
				}
				if (sParity != 0 && sParity <= wgCount) {
					chr[sParity - 1] = 'p';
				}
				String cidCompStr = new String(chr);
				wgFmt = cidCompStr + ":" + oddEvenStr;
			} else {
				// Outside wgModeOne the page's own strings are passed through unchanged; a missing
				// one shows up as "null" in the joined result.
				wgFmt = cardFmt + ":" + parityFmt;
			}

			request.setAttribute("wgFmt", wgFmt);

		} catch (Exception e) {
			logger.error("", e);
		}
		return "testWgFmt";
	}
}
