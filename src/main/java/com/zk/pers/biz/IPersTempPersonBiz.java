package com.zk.pers.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersTempPerson;

/**
 * Business operations for temporary persons.
 */
public interface IPersTempPersonBiz extends IBaseBiz<PersTempPerson> {
    /**
     * Returns the number of temporary persons whose pins contain letters.
     */
    public int checkPinIsExistLetters();
}
