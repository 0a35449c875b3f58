package com.zk.pers.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.bean.PersBiotemplateQueryBean;
import com.zk.pers.entity.PersBioTemplate;
import com.zk.pers.entity.PersPerson;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Business operations for biometric templates such as fingerprint, finger vein and face.
 */
public interface IPersBioTemplateBiz extends IBaseBiz<PersBioTemplate> {
    /**
     * The result is a raw Object array, so callers must know its element order.
     */
    public Object[] getAllBioTemplateCount(Object isuse);

    public PersBioTemplate checkPersonFvTemplateIsExit(String pin,
                                                       String fvNo, String fingervein_template, short bioType);

    public PersBioTemplate checkPersonFaceTemplateIsExist(String pin,
                                                          String faceNo, String face_template, short bioType);

    public boolean addPersonFvTemplate(String fvTemplate, String pin,
                                       String fvNo, String bio_type, String alg_ver);

    public boolean addPersonFaceTemplate(String faceTemplate, String pin,
                                         String faceNo, String alg_ver);

    public List<PersBioTemplate> getBiotemplateByParam(Integer bioType, String uploadStatus, String pin, String bioTypes);

    /**
     * Takes the caller's result map and returns a map, so the caller should use the returned map.
     */
    Map<String, Object> saveFPDataToDB(String finger_id, String param,
                                       PersPerson person, Map<String, Object> result);

    public Map<String, String> getFingerMapByPin(String param);

    public void saveFvTemp(String finger_id, String param, PersPerson person);

    public void saveFaceTemp(String face_id, String param, PersPerson person);

    /**
     * When isReplace is true, imported rows may replace existing templates; the returned map holds
     * counts keyed by name.
     */
    Map<String, Integer> importBiotemplateData(Collection<Integer> fpBioTypeConf,
                                               Collection<PersBiotemplateQueryBean> data, boolean isReplace);

    /**
     * Unlike the vein and face checks, this one also matches on the algorithm version.
     */
    public PersBioTemplate checkPersonBiodataTemplateIsExist(String pin,
                                                             String bioNo, String fingervein_template,
                                                             short bioType, String ver);

    public boolean addPersonBiodataTemplate(String fvTemplate,
                                            String pin, short bioType, String fvNo, String algVer);

    /**
     * Finds templates of the given bio type whose template number differs from the one given.
     */
    public List<PersBioTemplate> findByBioTypeAndTemplateNoNot(Short bioType, Short templateNo);

    public List<PersBioTemplate> findByBioTypeAndTemplateNoIndexNot(
            Short bioType, Short valid);

}
