/*
 * Declares service operations for Wiegand formats: two lookups by an int count and an int id, an
 * edit, and deletion of several formats at once.
 */
package com.zk.pers.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersWiegandFmt;

import java.util.List;

public interface IPersWiegandFmtBiz extends IBaseBiz<PersWiegandFmt> {
    List<PersWiegandFmt> getWGFmtByCountAndIdAndDefault(int count, int id);

    List<PersWiegandFmt> getWGFmtByCountAndId(int count, int id);

    public void edit(PersWiegandFmt wiegandFmt);

    /**
     * Takes the ids as one comma-separated String.
     */
    public void del(String ids);

}
