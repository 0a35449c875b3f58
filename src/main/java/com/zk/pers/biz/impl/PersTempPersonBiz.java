/*
 * Spring service for temporary persons, using BaseBiz for generic handling and passing the
 * letter-in-pin check straight to its DAO.
 */
package com.zk.pers.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.pers.biz.IPersTempPersonBiz;
import com.zk.pers.dao.IPersTempPersonDao;
import com.zk.pers.entity.PersTempPerson;

import org.springframework.stereotype.Service;

@Service
public class PersTempPersonBiz extends BaseBiz<PersTempPerson, IPersTempPersonDao> implements IPersTempPersonBiz {
    @Override
    public int checkPinIsExistLetters() {
        return this.dao.checkPinIsExistLetters();
    }
}
