/*
 * Declares the service contract for PersBioTemplate records on top of IBaseBiz, adding lookups,
 * existence checks and saves for biometric templates. Callers identify a person by pin, by id or
 * by a PersPerson, and a template by id, index, bio type and sometimes a version string. The check
 * methods return a PersBioTemplate rather than a boolean, while the add methods return a boolean.
 */
package com.zk.pers.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.bean.PersBiotemplateQueryBean;
import com.zk.pers.entity.PersBioTemplate;
import com.zk.pers.entity.PersPerson;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface IPersBioTemplateBiz extends IBaseBiz<PersBioTemplate> {
    /**
     * Takes the person id as Object, so any key type compiles, and the result is an untyped array.
     */
    public Object[] getAllBioTemplateCount(Object personId);

    /**
     * bioType is a short here, while getBiotemplateByParam takes it as a String, so callers must
     * convert between the two forms.
     */
    public PersBioTemplate checkPersonFvTemplateIsExit(String pin,
                                                       String fingerId, String fvIdIndex, short bioType);

    public PersBioTemplate checkPersonFaceTemplateIsExist(String pin,
                                                          String faceId, String faceIdIndex, short bioType);

    public boolean addPersonFvTemplate(String pin, String fingerId,
                                       String fvIdIndex, String template, String isDuress);

    public boolean addPersonFaceTemplate(String pin, String faceId,
                                         String faceIdIndex, String template);

    public List<PersBioTemplate> getBiotemplateByParam(Integer personId, String version, String templateNo, String bioType);

    /**
     * paramMap goes in and a map comes back, and both are untyped, so their keys are an agreement
     * with the implementation.
     */
    Map<String, Object> saveFPDataToDB(String fingerId, String fingerTemplate,
                                       PersPerson person, Map<String, Object> paramMap);

    public Map<String, String> getFingerMapByPin(String pin);

    public void saveFvTemp(String fvId, String fvTemp, PersPerson person);

    public void saveFaceTemp(String faceId, String faceTemp, PersPerson person);

    /**
     * When isUpdate is true, imported rows may replace existing templates; the returned map holds
     * counts keyed by name.
     */
    Map<String, Integer> importBiotemplateData(Collection<Integer> keys,
                                               Collection<PersBiotemplateQueryBean> values, boolean isUpdate);

    /**
     * Unlike the finger-vein and face checks, this one also takes a version, as
     * addPersonBiodataTemplate does.
     */
    public PersBioTemplate checkPersonBiodataTemplateIsExist(String pin,
                                                             String tempId, String tmpIndex,
                                                             short bioType, String version);

    public boolean addPersonBiodataTemplate(String pin,
                                            String tempId, short bioType, String version, String template);

    public List<PersBioTemplate> findByBioTypeAndTemplateNoNot(Short bioType, Short templateNo);

    public List<PersBioTemplate> findByBioTypeAndTemplateNoIndexNot(
            Short bioType, Short templateNoIndex);

}
