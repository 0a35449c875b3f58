/*
 * Persistence for PersBioTemplate, adding a lookup by person id and string-typed version, template
 * number and type.
 */
package com.zk.pers.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pers.entity.PersBioTemplate;

import java.util.List;

public interface IPersBioTemplateDao extends IBaseDao<PersBioTemplate> {

    List<PersBioTemplate> getBiotemplateByParam(Integer personId, String version, String templateNo,
                                                String bioType);

    /**
     * These two take bioType and template number or index as Short, unlike the string arguments
     * above.
     */
    List<PersBioTemplate> findByBioTypeAndTemplateNoNot(Short bioType, Short templateNo);

    List<PersBioTemplate> findByBioTypeAndTemplateNoIndexNot(Short bioType, Short templateNoIndex);

}
