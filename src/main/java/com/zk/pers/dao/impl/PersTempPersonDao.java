/*
 * Runs one named SQL statement over temporary persons, the temporary-pin letter check, and returns
 * the inherited countBySql result.
 */
package com.zk.pers.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.common.util.SQLUtil;
import com.zk.pers.dao.IPersTempPersonDao;
import com.zk.pers.entity.PersTempPerson;

import org.springframework.stereotype.Repository;

/**
 * 临时人员
 */

@Repository
public class PersTempPersonDao extends BaseDao<PersTempPerson> implements
		IPersTempPersonDao {

	@Override
	public int checkPinIsExistLetters() {
		//检查人员编号中是否含有字母
		return countBySql(SQLUtil.getSQL("pers.param.checkTempPinIsExistLetters"));
	}

}
