/*
 * Builds the fixed set of Wiegand format records handed out as initial database data, and reports
 * the order value 22 for this initializer. getInitDBData creates a fresh list on each call with
 * ten entries in a set order. The first entry has mode 0, bit count 0 and empty patterns. Each of
 * the other nine pairs a bit count with two pattern strings exactly that many characters long.
 * Display names come from looked-up text plus a suffix.
 */
package com.zk.pers.init.db;

import com.zk.common.bean.InitDBDataRunnable;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.pers.entity.PersWiegandFmt;
import com.zk.pers.util.PersConstUtil;

import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 * 
 * <p>
 * Title:PersWiegandFmtInit
 * </p>
 * <p>
 * Description: 韦根格式初始化数据
 * </p>
 * 
 * 
 ******************************************************************************/
public class PersWiegandFmtInit implements InitDBDataRunnable {

	/**
	 * Returns a new mutable list each time, so callers may change it without affecting later
	 * calls.
	 */
	@Override
	public List<PersWiegandFmt> getInitDBData() {
		// Insertion order fixes the order of the records: the zero-bit entry first, then ascending
		// bit counts, each plain variant before its "a" variant.
		List<PersWiegandFmt> wiegandList = new ArrayList<PersWiegandFmt>();
		// The only entry with mode 0, bit count 0, empty strings for both patterns and false for
		// the flag, using the looked-up text alone as its name.
		wiegandList.add(new PersWiegandFmt(
				ApplicationContextUtil.getValue("pers_wgFmt_auto"), Short
						.valueOf("0"), Short.valueOf("0"), "", "", false, "0"));
		// Name is the looked-up text for "pers_wgFmt_wg" with "26" appended. Both patterns are 26
		// characters, matching the bit count of 26. The first pattern is p, then 24 c, then p.
		wiegandList.add(new PersWiegandFmt(ApplicationContextUtil
				.getValue("pers_wgFmt_wg")
				+ "26", PersConstUtil.WG_DEFAULT_MODE, Short.valueOf("26"),
				"pccccccccccccccccccccccccp",
				"eeeeeeeeeeeeeooooooooooooo", true, "0"));
		// Same length and second pattern as the 26 entry, but the first pattern replaces the first
		// eight c after the leading p with s. The flag is false, as for every "a" entry.
		wiegandList.add(new PersWiegandFmt(ApplicationContextUtil
				.getValue("pers_wgFmt_wg")
				+ "26a", PersConstUtil.WG_DEFAULT_MODE, Short.valueOf("26"),
				"pssssssssccccccccccccccccp",
				"eeeeeeeeeeeeeooooooooooooo", false, "0"));
		// 34-bit entry: p, 32 c, p, so both patterns are 34 characters long.
		wiegandList.add(new PersWiegandFmt(ApplicationContextUtil
				.getValue("pers_wgFmt_wg")
				+ "34", PersConstUtil.WG_DEFAULT_MODE, Short.valueOf("34"),
				"pccccccccccccccccccccccccccccccccp",
				"eeeeeeeeeeeeeeeeeooooooooooooooooo", true, "0"));
		wiegandList.add(new PersWiegandFmt(ApplicationContextUtil
				.getValue("pers_wgFmt_wg")
				+ "34a", PersConstUtil.WG_DEFAULT_MODE, Short.valueOf("34"),
				"pssssssssssssssssccccccccccccccccp",
				"eeeeeeeeeeeeeeeeeooooooooooooooooo", false, "0"));
		// The 36-bit entry is the only one whose second pattern starts with the o run and ends
		// with the e run.
		wiegandList.add(new PersWiegandFmt(ApplicationContextUtil
				.getValue("pers_wgFmt_wg")
				+ "36", PersConstUtil.WG_DEFAULT_MODE, Short.valueOf("36"),
				"pssssssssssssssssccccccccccccccccccp",
				"oooooooooooooooeeeeeeeeeeeeeeeeeeeee", true, "0"));
		// Second pattern holds a single b between the e run and the o run, still 37 characters in
		// all.
		wiegandList.add(new PersWiegandFmt(ApplicationContextUtil
				.getValue("pers_wgFmt_wg")
				+ "37", PersConstUtil.WG_DEFAULT_MODE, Short.valueOf("37"),
				"psssssssssssssssscccccccccccccccccccp",
				"eeeeeeeeeeeeeeeeeeboooooooooooooooooo", true, "0"));
		// First pattern adds an m run right after the leading p, ahead of the s run.
		wiegandList.add(new PersWiegandFmt(ApplicationContextUtil
				.getValue("pers_wgFmt_wg")
				+ "37a", PersConstUtil.WG_DEFAULT_MODE, Short.valueOf("37"),
				"pmmmmsssssssssssscccccccccccccccccccp",
				"eeeeeeeeeeeeeeeeeeooooooooooooooooooo", false, "0"));
		wiegandList.add(new PersWiegandFmt(ApplicationContextUtil
				.getValue("pers_wgFmt_wg")
				+ "50", PersConstUtil.WG_DEFAULT_MODE, Short.valueOf("50"),
				"pssssssssssssssssccccccccccccccccccccccccccccccccp",
				"eeeeeeeeeeeeeeeeeeeeeeeeeooooooooooooooooooooooooo", true, "0"));
		// The longest entry. Both 66-character patterns must stay equal in length to the bit count
		// of 66.
		wiegandList.add(new PersWiegandFmt(
				ApplicationContextUtil.getValue("pers_wgFmt_wg") + "66",
				PersConstUtil.WG_DEFAULT_MODE, Short.valueOf("66"),
				"pccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccp",
				"eeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeooooooooooooooooooooooooooooooooo",
				true, "0"));
		// Ten records in all; the flag is true only for the six plain numbered formats.
		return wiegandList;
	}
	
	@Override
	public int getInitOrder() {
		// Constant order value reported for this initializer; changing it changes where it sits
		// among others that report their own order.
		return 22;
	}

}
