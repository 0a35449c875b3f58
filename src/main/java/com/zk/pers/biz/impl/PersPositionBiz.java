/*
 * Checks and deletes positions for the Spring service layer. isMayDel walks the requested ids,
 * asks the DAO for each position's person and sub-position counts, and builds a status map with
 * HTML messages for positions that cannot go. delContainSubId lets a parent pass when all its
 * direct children are in the same request. delById removes the ids in one HQL delete and does no
 * checks of its own.
 */
package com.zk.pers.biz.impl;

import com.zk.base.util.BaseStringUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.PageUtil;
import com.zk.pers.biz.IPersPositionBiz;
import com.zk.pers.dao.IPersPositionDao;
import com.zk.pers.entity.PersPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class PersPositionBiz extends BaseBiz<PersPosition, IPersPositionDao> implements IPersPositionBiz {

    /**
     * Returns ret "ok" when no position is blocked and "500" otherwise, msg with one HTML line per
     * blocked position plus a count footer, and data with a free id or empty; every id must parse
     * as an int or NumberFormatException is thrown.
     */
    @Override
    public Map<String, String> isMayDel(String[] ids) {
        String dataObj = "";
        Map<String, String> retMap = new HashMap<String, String>();
        StringBuffer msgStrBuffer = new StringBuffer();
        boolean isMayDel = true;

        long personSize = 0L;
        long subPositionSize = 0L;
        long msgCount = 0L;
        PersPosition tempPosition = null;
        for (String positionIdStr : ids) {
            int positionId = Integer.parseInt(positionIdStr);
            subPositionSize = dao.getSubPositionCountByPositionId(positionId);
            personSize = dao.getPersPersonCountByPositionId(positionId);
            tempPosition = dao.get(positionId);
            // Because the test is <= 10, at most 11 messages are written; later ids are still
            // queried but change nothing.
            if (msgCount <= 10L) {
                // Persons are checked before sub-positions, so a position with both gets only the
                // person message.
                if (personSize > 0L) {
                    msgStrBuffer
                            .append(tempPosition.getCode() + "/" + tempPosition.getName() + " ： " + "${pers_dept_exit}");
                    msgStrBuffer
                            .append(String.format(PageUtil.i18n("${pers_dept_personCount}"), personSize));
                    msgStrBuffer.append("<br />");
                    msgCount += 1L;
                    isMayDel = false;
                } else if (subPositionSize > 0L) {
                    // A parent passes when all its children are also listed, e.g. ids {2,5} with 5
                    // the only child of 2; such a parent sets neither msg nor data.
                    if (!delContainSubId(positionId, ids)) {
                        msgStrBuffer.append(
                                tempPosition.getCode() + "/" + tempPosition.getName() + " ： " + "${pers_dept_exit}");
                        msgStrBuffer.append(String.format(PageUtil.i18n("${pers_position_positionCount}"), subPositionSize));
                        msgStrBuffer.append("<br />");
                        msgCount += 1L;
                        isMayDel = false;
                    }
                } else {
                    // Overwritten on each free id, so only the last one is returned.
                    dataObj = positionId + "";
                }

            }
        }

        if (msgCount > 0) {
            msgStrBuffer.append("<p>" + String.format(PageUtil.i18n("${pers_position_canNotDel}"), msgCount) + "</p>");
        }

        retMap.put("ret", isMayDel ? "ok" : "500");
        retMap.put("msg", msgStrBuffer.toString());
        retMap.put("data", dataObj.toString());
        return retMap;
    }

    /**
     * True when every direct child of positionId is among ids, including when it has none;
     * grandchildren are not examined.
     */
    private boolean delContainSubId(int positionId, String[] ids) {
        boolean rs = true;
        List<Integer> idList = BaseStringUtil.toList(ids);
        List<PersPosition> childPositions = this.dao.findBy("parentPosition.id", positionId);
        for (PersPosition childPosition : childPositions) {
            if (!idList.contains(childPosition.getId())) {
                rs = false;
                break;
            }
        }
        return rs;
    }

    @Override
    public List<PersPosition> getPositionByNameAndParentFilterId(String name, PersPosition parentPosition, Integer id) {
        return dao.getPositionByNameAndParentFilterId(name, parentPosition, id);
    }


    @Override
    public void delById(String[] ids) {
        List<Integer> idList = new ArrayList<>();
        for (String id : ids) {
            idList.add(Integer.parseInt(id));
        }
        // All ids are parsed before this single bulk delete, so a bad id aborts before any row is
        // removed.
        dao.excuteHqlByNamedParams("delete PersPosition where id in (:idList)", new String[]{"idList"}, new Object[]{idList});

    }
}
