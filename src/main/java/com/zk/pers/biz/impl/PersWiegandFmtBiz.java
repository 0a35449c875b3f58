/*
 * Service for Wiegand card formats that checks default-format rules on save and forwards edits and
 * deletions to an injected PersWiegandFmtInnerInvokeAbstract. edit merges the entity, checks it
 * against the other formats the DAO returns for its count and id, then notifies the inner invoke.
 * del notifies it before deleting the rows.
 */
package com.zk.pers.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.pers.biz.IPersWiegandFmtBiz;
import com.zk.pers.dao.IPersWiegandFmtDao;
import com.zk.pers.entity.PersWiegandFmt;
import com.zk.pers.innerinvoke.PersWiegandFmtInnerInvokeAbstract;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PersWiegandFmtBiz extends BaseBiz<PersWiegandFmt, IPersWiegandFmtDao> implements IPersWiegandFmtBiz {
    @Autowired
    private PersWiegandFmtInnerInvokeAbstract persWiegandFmtInnerInvoke;

    @Override
    public List<PersWiegandFmt> getWGFmtByCountAndIdAndDefault(int count, int id) {
        return dao.getWGFmtByCountAndIdAndDefault(count, id);
    }

    @Override
    public List<PersWiegandFmt> getWGFmtByCountAndId(int count, int id) {
        return dao.getWGFmtByCountAndId(count, id);
    }

    /**
     * Saves a Wiegand format and enforces the rules on defaults. When this is not a default and
     * it is the one default that exists, the save is refused so that some default remains.
     */
    @Override
    public void edit(PersWiegandFmt wiegandFmt) {
        if (!wiegandFmt.getIsDefaultFmt()) {
            List<PersWiegandFmt> defaultList = dao.findBy("isDefaultFmt", true);
            if (defaultList.size() == 1 && defaultList.get(0).getId().equals(wiegandFmt.getId())) {
                throw new ZKBusinessException("500", "${pers_wgFmt_atLeastDefaultFmt}");
            }
        }
        // The rule checks below run after the merge and use the instance that merge returns, not
        // the argument.
        wiegandFmt = dao.merge(wiegandFmt);

        if (wiegandFmt.getIsDefaultFmt()) {
            List<PersWiegandFmt> wfList = dao.getWGFmtByCountAndIdAndDefault(wiegandFmt.getWiegandCount(), wiegandFmt.getId());
            for (PersWiegandFmt wf : wfList) {
                // Each returned format must share this one's card and parity layout and differ in
                // site code; a layout mismatch is reported before a site code clash.
                if (!wf.getCardFmt().equals(wiegandFmt.getCardFmt())
                        || !wf.getParityFmt().equals(wiegandFmt.getParityFmt())) {
                    throw new ZKBusinessException("500", "${pers_wgFmt_defaultFmtError1}");
                } else if (wf.getSiteCode().equals(wiegandFmt.getSiteCode())) {
                    throw new ZKBusinessException("500", "${pers_wgFmt_defaultFmtError2}");
                }
            }
        }
        persWiegandFmtInnerInvoke.edit(wiegandFmt);
    }

    @Override
    public void del(String ids) {
        // Runs before the rows are deleted, so if it throws, deleteByIds is never reached; ids is
        // a comma-separated string.
        persWiegandFmtInnerInvoke.del(ids);
        deleteByIds(ids.split(","));
    }
}
