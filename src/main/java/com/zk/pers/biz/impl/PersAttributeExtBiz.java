/*
 * Works on PersAttributeExt rows, where each custom attribute has its own value column named
 * attrValue followed by its filed index, so both methods format that index into the HQL property
 * name.
 */
package com.zk.pers.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.pers.biz.IPersAttributeExtBiz;
import com.zk.pers.dao.IPersAttributeExtDao;
import com.zk.pers.entity.PersAttributeExt;

import org.springframework.stereotype.Service;

@Service
public class PersAttributeExtBiz extends BaseBiz<PersAttributeExt, IPersAttributeExtDao> implements IPersAttributeExtBiz {
    @Override
    public void deleteAttrValueByFiledIndex(int filedIndex) {
        // Blanks that column in every row; for example, index 3 sets attrExt.attrValue3 to an
        // empty string.
        final String hql = String.format(
                "update PersAttributeExt attrExt set attrExt.attrValue%d=''", filedIndex);
        dao.excuteHql(hql);
    }

    @Override
    public boolean checkAttrUsedByFiledIndex(int filedIndex) {
            final String hql = String.format("select count(attrExt.id) from PersAttributeExt attrExt where attrExt.attrValue%d <> ''", filedIndex);
            Integer count = dao.countByHql(hql);
            if (count > 0) {
                return true;
            }
        return false;
    }
}
