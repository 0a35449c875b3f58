/*
 * Stores and synchronises persons' biometric templates of several bio types through the DAO,
 * resolving persons by pin via IPersPersonBiz. The single add methods create one row only when the
 * pin matches a person. saveFPDataToDB, saveFvTemp and saveFaceTemp parse comma-separated id and
 * template lists into a map and load the person's stored templates of that type. A private routine
 * then rewrites matching rows, deletes stored rows absent from the map and creates rows for the
 * keys left over. Fingerprints are keyed by template number alone; vein and face use number and
 * index joined by an underscore.
 */
package com.zk.pers.biz.impl;

import com.zk.auth.util.AuthConstUtil;
import com.zk.auth.util.AuthPermUtil;
import com.zk.base.util.BaseStringUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.FileReadUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;
import com.zk.pers.bean.PersBiotemplateQueryBean;
import com.zk.pers.biz.IPersBioTemplateBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.dao.IPersBioTemplateDao;
import com.zk.pers.entity.PersBioTemplate;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.util.PersConstUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PersBioTemplateBiz extends BaseBiz<PersBioTemplate, IPersBioTemplateDao>
        implements IPersBioTemplateBiz {
    @Autowired
    private IPersPersonBiz persPersonBiz;

    @Override
    public Object[] getAllBioTemplateCount(final Object personId) {
        // Loads a named SQL template and fills all five placeholders with the same person id. Only
        // the first result row is returned, so an empty result throws IndexOutOfBoundsException.
        String sql = SQLUtil.getSQL("pers.personUtil.getAllBioTemplateCount");
        List<Object[]> list = dao.findBySQL(String.format(sql, personId, personId, personId, personId, personId));
        return list.get(0);
    }

    @Override
    public PersBioTemplate checkPersonFvTemplateIsExit(String pin, String fingerId, String fvIdIndex, short bioType) {
        // Matches on pin, template number, index and bio type. fingerId and fvIdIndex must parse
        // as shorts, or NumberFormatException is thrown before any query runs.
        return dao.findUniqueByProperties(new String[]{"person.pin", "templateNo", "templateNoIndex", "bioType"},
                new Object[]{pin, Short.valueOf(fingerId), Short.valueOf(fvIdIndex), bioType});
    }

    @Override
    public PersBioTemplate checkPersonFaceTemplateIsExist(String pin,
                                                          String faceId, String faceIdIndex, short bioType) {
        return dao.findUniqueByProperties(new String[]{"person.pin", "templateNo", "templateNoIndex", "bioType"},
                new Object[]{pin, Short.valueOf(faceId), Short.valueOf(faceIdIndex), bioType});
    }


    @Override
    public boolean addPersonFvTemplate(String pin, String fingerId, String fvIdIndex, String template, String isDuress) {
        // Returns false and saves nothing when no person has this pin.
        PersPerson person = persPersonBiz.getPersonByPin(pin);
        if(person == null) {
            return false;
        }
        PersBioTemplate persBioTemplate = new PersBioTemplate();
        persBioTemplate.setBioType(PersConstUtil.TEMPLATE_VEIN);
        persBioTemplate.setTemplateNo(Short.valueOf(fingerId));
        persBioTemplate.setTemplate(template);
        persBioTemplate.setTemplateNoIndex(Short.valueOf(fvIdIndex));
        persBioTemplate.setVersion(PersConstUtil.BioTemplateConstants.VEIN_BIO_VERSION);
        // The duress flag string is stored as the valid type, so it must parse as a short.
        persBioTemplate.setValidType(Short.valueOf(isDuress));
        persBioTemplate.setCreateTime(new Timestamp(System.currentTimeMillis()));
        persBioTemplate.setPerson(person);
        dao.save(persBioTemplate);
        return true;
    }

    @Override
    public boolean addPersonFaceTemplate(String pin, String faceId, String faceIdIndex, String template) {
        PersPerson person = persPersonBiz.getPersonByPin(pin);
        if (person == null) {
            return false;
        }
        PersBioTemplate persBioTemplate = new PersBioTemplate();
        persBioTemplate.setBioType(PersConstUtil.TEMPLATE_FACE);
        persBioTemplate.setTemplateNo(Short.valueOf(faceId));
        persBioTemplate.setTemplate(template);
        persBioTemplate.setTemplateNoIndex(Short.valueOf(faceIdIndex));
        // Face templates are always saved with the enabled flag, whereas the vein method stores
        // the caller's duress value.
        persBioTemplate.setValidType(PersConstUtil.BioTemplateConstants.VALID_FLAG_ENABLE);
        persBioTemplate.setVersion(PersConstUtil.BioTemplateConstants.FACE_BIO_VERSION);
        persBioTemplate.setCreateTime(new Timestamp(System.currentTimeMillis()));
        persBioTemplate.setPerson(person);
        dao.save(persBioTemplate);
        return true;
    }

    @Override
    public List<PersBioTemplate> getBiotemplateByParam(Integer personId, String version, String templateNo, String bioType) {
        return dao.getBiotemplateByParam(personId, version, templateNo, bioType);
    }

    /**
     * fingerId and fingerTemplate are JSON-like array strings such as ["1","2"]; the outer brackets
     * and all quotes are stripped before splitting on commas.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> saveFPDataToDB(String fingerId, String fingerTemplate, PersPerson person, Map<String, Object> paramMap) {
        String[] fingerIdArray = null;
        String[] fpTemplateArray = null;
        // Stored fingerprints are loaded before parsing so the update step can compare them with
        // the incoming map. A null person is queried with id 0.
        List<PersBioTemplate> bioTemplates = dao.findBy(new String[]{"person.id", "bioType"},
                new Object[]{null == person ? 0 : person.getId(), AuthConstUtil.FP_BIO_TYPE});
        //将传过来的指纹ID字段处理成String数组
        if(fingerId != null && !"".equals(fingerId.trim())) {
            // The first and last characters are dropped whatever they are, then all quotes are
            // removed; for example, ["1","6"] becomes 1,6 and splits into "1" and "6".
            fingerId = fingerId.substring(1, fingerId.length()-1);
            fingerId = fingerId.replace("\"", "");
            fingerIdArray = fingerId.split(",");
        }
        //将传过来的指纹数据处理成String数组
        if(fingerTemplate != null && !"".equals(fingerTemplate.trim())) {
            fingerTemplate = fingerTemplate.substring(1, fingerTemplate.length()-1);
            fingerTemplate = fingerTemplate.replace("\"", "");
            fpTemplateArray = fingerTemplate.split(",");
        }
        //将fingerId和fpTemplate数组对应放入Map
        Map<String, String> fpMaps = new HashMap<String, String>();
        if(null != fpTemplateArray) {
            // Ids and templates are paired by position, keyed by the trimmed id, so a repeated id
            // keeps only its last template. The loop runs over the id count, so the template array
            // needs at least that many entries.
            for (int i = 0; i < fingerIdArray.length; i++) {
                fpMaps.put(fingerIdArray[i].trim(), fpTemplateArray[i]);
            }
        }
        // paramMap is changed in place and also returned. The delFingerIds key is added only when
        // at least one fingerprint was deleted.
        JSONArray delFingerIdList = updatePersonFpInfo(person,bioTemplates,fpMaps);
        if(delFingerIdList.length()>0){
            paramMap.put("delFingerIds",delFingerIdList);
        }
        return paramMap;
    }

    /**
     * @Description: 根据人员信息与指纹模版更新人员的指纹数据
     * @param person
     * @param bioTemplates
     * @param fpMaps
     * @return 被删除的指纹ID
     */
    private JSONArray updatePersonFpInfo(PersPerson person, List<PersBioTemplate> bioTemplates, Map<String, String> fpMaps){
        JSONArray delFingerIdList = new JSONArray();
        // An empty map means no fingerprints were sent, so every stored fingerprint of the person
        // is deleted and its number reported.
        if(fpMaps.isEmpty()){
            if(Validator.isNotNull(bioTemplates)){
                //记录需要删除的指纹ID
                for (PersBioTemplate pb : bioTemplates) {
                    delFingerIdList.put(pb.getTemplateNo());
                    dao.deleteById(pb.getId());
                }
            }
        } else {
            if(Validator.isNotNull(bioTemplates)) {
                for (PersBioTemplate pb : bioTemplates) {
                    // A stored number that is present in the map is kept. Its template is
                    // rewritten only when the row's version equals FP_BIO_VERSION, but the key is
                    // removed either way so no duplicate row is created for it.
                    if (fpMaps.containsKey(pb.getTemplateNo().toString())) {
                        if (pb.getVersion().equals(PersConstUtil.BioTemplateConstants.FP_BIO_VERSION)) {
                            // CR LF pairs are stripped after FileReadUtil.removeTrim, and the
                            // current user is recorded as the operator.
                            pb.setTemplate(FileReadUtil.removeTrim(fpMaps.get(pb.getTemplateNo().toString())).replaceAll("\\r\\n", ""));
                            pb.setCreateOperator(AuthPermUtil.getUsername());
                            dao.save(pb);
                        }
                        fpMaps.remove(pb.getTemplateNo().toString());
                    } else {//记录需要删除的指纹ID
                        // Stored numbers that were not sent are deleted and reported to the
                        // caller.
                        delFingerIdList.put(pb.getTemplateNo());
                        dao.deleteById(pb.getId());
                    }
                }
            }
            PersBioTemplate fpTemplate = null;
            // Keys still in the map are new fingers, each saved with index 0, version "10", the
            // enabled flag and the current time. For example, stored {1,2} with sent {2,5} deletes
            // 1, keeps 2 and creates 5.
            if(!fpMaps.isEmpty()){
                for (String fpNo : fpMaps.keySet()) {
                    fpTemplate = new PersBioTemplate();
                    fpTemplate.setTemplate(FileReadUtil.removeTrim(fpMaps.get(fpNo)).replaceAll("\\r\\n", ""));
                    fpTemplate.setTemplateNo(Short.parseShort(FileReadUtil.removeTrim(fpNo)));
                    fpTemplate.setCreateOperator(AuthPermUtil.getUsername());
                    fpTemplate.setCreateTime(new Timestamp(System.currentTimeMillis()));
                    fpTemplate.setValidType(AuthConstUtil.FP_ENABLE);
                    fpTemplate.setVersion("10");
                    fpTemplate.setBioType(AuthConstUtil.FP_BIO_TYPE);
                    fpTemplate.setPerson(person);
                    fpTemplate.setTemplateNoIndex((short) 0);
                    dao.save(fpTemplate);
                }
            }
        }
        return delFingerIdList;
    }
    /**
     * @Description: 根据pin查询所有的指纹数据
     * @param pin
     * @return 指纹ID与指纹模版
     */
    @SuppressWarnings("unchecked")
    @Override
    public Map<String, String> getFingerMapByPin(String pin) {
        // Builds two strings in the same row order, each entry followed by a comma, and passes
        // each through BaseStringUtil.rmSbLastChar. With no templates, both builders stay empty.
        List<PersBioTemplate> persBioTemplates = dao.findBy(new String[]{"person.pin","bioType"},
                                                            new Object[]{pin,AuthConstUtil.FP_BIO_TYPE});

        Map<String,String> fingerMap = new HashMap<String, String>();
        StringBuffer sbFid = new StringBuffer("");
        StringBuffer sbFtmp = new StringBuffer("");
        for(PersBioTemplate persBioTemplate : persBioTemplates){
            sbFid.append(persBioTemplate.getTemplateNo() + ",");
            sbFtmp.append(persBioTemplate.getTemplate() + ",");
        }

        fingerMap.put("fingerId", BaseStringUtil.rmSbLastChar(sbFid));
        fingerMap.put("fingerTemplate", BaseStringUtil.rmSbLastChar(sbFtmp));

        return fingerMap;
    }

    /**
     * @Description: 保存人员的掌静脉模版
     * @param fvId
     * @param fvTemp
     * @param person
     * void
     */
    @SuppressWarnings("unchecked")
    @Override
    public void saveFvTemp(String fvId, String fvTemp, PersPerson person) {
        // Ids here are composite keys such as "2_1" (template number, underscore, index), because
        // the update routine splits them on '_'. Ids and templates are paired by position. A blank
        // template list leaves the map empty, which deletes all of the person's vein templates.
        String[] idArray =  StringUtils.isNoneBlank(fvId) ? fvId.split(",") : null;
        String[] tempArray = StringUtils.isNoneBlank(fvTemp) ? fvTemp.trim().split(",") : null;
        Map<String,String> tempMap = new HashMap<String, String>();
        if(null != tempArray){
            for(int i = 0; i<tempArray.length; i++){
                tempMap.put(idArray[i], tempArray[i]);
            }
        }
        // Stored vein rows are looked up by pin, with 0 used for a null person.
        List<PersBioTemplate> bioTemplates = dao.findBy(new String[]{"person.pin", "bioType"},
                                                                          new Object[]{null == person ? 0 : person.getPin(), AuthConstUtil.VEIN_BIO_TYPE});
        updatePersonFvOrFaceInfo(person,bioTemplates,tempMap, AuthConstUtil.VEIN_BIO_TYPE);
    }

    /**
     * @Description: 根据人员信息与指掌静脉或人脸模版更新人员的掌静脉或人脸数据
     * @param person
     * @param bioTemplates
     * @param tempMap
     * @return 被删除的模版编号
     */
    private JSONArray updatePersonFvOrFaceInfo(PersPerson person, List<PersBioTemplate> bioTemplates, Map<String, String> tempMap, short bioType) {
        JSONArray delList = new JSONArray();
        // Follows the same steps as the fingerprint routine, except that keys combine template
        // number and index and matched rows are always rewritten, with no version check.
        if(tempMap.isEmpty()){
            if(Validator.isNotNull(bioTemplates)){
                for (PersBioTemplate pb : bioTemplates) {
                    delList.put(pb.getTemplateNo());
                    dao.deleteById(pb.getId());
                }
            }
        } else {
            if(Validator.isNotNull(bioTemplates)){
                String key;
                for (PersBioTemplate pb : bioTemplates) {
                    // For example, a row with number 2 and index 1 is looked up under "2_1".
                    key = pb.getTemplateNo() + "_" + pb.getTemplateNoIndex();
                    if(tempMap.containsKey(key)){
                        // Here CR LF is stripped before removeTrim, the reverse of the order used
                        // when new rows are created below.
                        pb.setTemplate(FileReadUtil.removeTrim(tempMap.get(key).replaceAll("\\r\\n", "")));
                        pb.setCreateOperator(AuthPermUtil.getUsername());
                        tempMap.remove(key);
                        dao.save(pb);
                    }else{
                        delList.put(pb.getTemplateNo());
                        dao.deleteById(pb.getId());
                    }
                }
            }
            PersBioTemplate template = null;
            if(!tempMap.isEmpty()){
                for (String key:tempMap.keySet()) {
                    template = new PersBioTemplate();
                    template.setTemplate(FileReadUtil.removeTrim(tempMap.get(key)).replaceAll("\\r\\n", ""));
                    // Each leftover key must hold two short values around an underscore, or
                    // parsing throws and the remaining keys are not saved.
                    String[] keyArray = key.split("_");
                    template.setTemplateNo(Short.parseShort(keyArray[0]));
                    template.setTemplateNoIndex(Short.parseShort(keyArray[1]));
                    template.setCreateOperator(AuthPermUtil.getUsername());
                    template.setCreateTime(new Timestamp(System.currentTimeMillis()));
                    template.setValidType(AuthConstUtil.FP_ENABLE);
                    // Version 7 is set only for face templates; vein templates get 3.
                    template.setVersion(bioType == AuthConstUtil.FACE_BIO_TYPE?PersConstUtil.BioTemplateConstants.FACE_BIO_VERSION:PersConstUtil.BioTemplateConstants.VEIN_BIO_VERSION);//版本号
                    template.setBioType(bioType);//生物数据类型
                    template.setPerson(person);
                    dao.save(template);
                }
            }
        }
        return delList;
    }

    /**
     * @Description: 保存人员的人脸模版
     * @param faceId
     * @param faceTemp
     * @param person
     * void
     */
    @SuppressWarnings("unchecked")
    @Override
    public void saveFaceTemp(String faceId, String faceTemp, PersPerson person) {
        // A blank template list returns at once, so stored face templates are left as they are.
        // This differs from the vein path, which deletes them.
        if(StringUtils.isBlank(faceTemp)){
            return;
        }
        String[] idArray = faceId.split(",");
        String[] tempArray = faceTemp.split(",");
        Map<String,String> tempMap = new HashMap<String, String>();
        if(null != tempArray){
            for(int i = 0; i<tempArray.length; i++){
                tempMap.put(idArray[i], tempArray[i]);
            }
        }
        List<PersBioTemplate> bioTemplates = dao.findBy(new String[]{"person.pin","bioType"},
                                                       new Object[]{null == person ? 0 :person.getPin(),AuthConstUtil.FACE_BIO_TYPE});
        updatePersonFvOrFaceInfo(person,bioTemplates,tempMap,AuthConstUtil.FACE_BIO_TYPE);
    }
    @SuppressWarnings("unchecked")
    @Override
    public Map<String,Integer> importBiotemplateData(Collection<Integer> keys,Collection<PersBiotemplateQueryBean> values,boolean isUpdate) {
        // The result counts rows created under "add" and rows matched and overwritten under
        // "update".
        Map<String,Integer> rsMap = new HashMap<String, Integer>();
        PersBioTemplate persBioTemplate = null;
        List<PersBioTemplate> persBioTemplates=new ArrayList<>();
        int addCount = 0;
        int updateCount = 0;
        for (PersBiotemplateQueryBean persBiotemplateQueryBean:values) {
            PersPerson person = persPersonBiz.getPersonByPin(persBiotemplateQueryBean.getPin());
            // An existing row must match all six fields, so a changed version or valid type
            // creates a new row instead of updating the old one.
            persBioTemplate = dao.findUniqueByProperties(new String[]{"person.pin","validType","bioType","version","templateNo","templateNoIndex"},
                    new Object[]{persBiotemplateQueryBean.getPin(),persBiotemplateQueryBean.getValidType(),persBiotemplateQueryBean.getBioType(),persBiotemplateQueryBean.getVersion(),persBiotemplateQueryBean.getTemplateNo(),persBiotemplateQueryBean.getTemplateNoIndex()});
            if(null==persBioTemplate){
                persBioTemplate = new PersBioTemplate();
                persBioTemplate.setValidType(persBiotemplateQueryBean.getValidType());
                persBioTemplate.setBioType(persBiotemplateQueryBean.getBioType());
                persBioTemplate.setVersion(persBiotemplateQueryBean.getVersion());
                persBioTemplate.setTemplateNo(persBiotemplateQueryBean.getTemplateNo());
                persBioTemplate.setTemplateNoIndex(persBiotemplateQueryBean.getTemplateNoIndex());
                persBioTemplate.setCreateOperator(AuthPermUtil.getUsername());
                persBioTemplate.setCreateTime(new Timestamp(new Date().getTime()));
                addCount++;
            }else if(!isUpdate){
                // Matched rows are skipped entirely when isUpdate is false and are counted
                // nowhere.
                continue;
            }else{
                updateCount++;
            }
            // Template and person are set on both new and matched rows. Everything is saved in one
            // dao.save call after the loop.
            persBioTemplate.setTemplate(persBiotemplateQueryBean.getTemplate());
            persBioTemplate.setPerson(person);
            persBioTemplates.add(persBioTemplate);
        }
        dao.save(persBioTemplates);
        rsMap.put("add",addCount);
        rsMap.put("update",updateCount);
        return rsMap;
    }

    @Override
    public PersBioTemplate checkPersonBiodataTemplateIsExist(String pin,String tempId, String tmpIndex, short bioType, String version) {
        // Unlike the fingerprint and face checks, this one also matches on version. tempId and
        // tmpIndex must parse as shorts.
        return dao.findUniqueByProperties(new String[]{"person.pin", "templateNo", "templateNoIndex", "bioType","version"},
                new Object[]{pin, Short.valueOf(tempId), Short.valueOf(tmpIndex), bioType, version});
    }

    @Override
    public boolean addPersonBiodataTemplate(String pin, String tempId, short bioType, String version, String template) {
        PersPerson person = persPersonBiz.getPersonByPin(pin);
        if(person == null) {
            return false;
        }
        PersBioTemplate persBioTemplate = new PersBioTemplate();
        persBioTemplate.setBioType(bioType);
        persBioTemplate.setTemplateNo(Short.valueOf(tempId));
        persBioTemplate.setTemplate(template);
        // Always stores index 0 and the enabled flag, whatever the bio type.
        persBioTemplate.setTemplateNoIndex((short) 0);
        persBioTemplate.setValidType(PersConstUtil.BioTemplateConstants.VALID_FLAG_ENABLE);
        persBioTemplate.setVersion(version);
        persBioTemplate.setCreateTime(new Timestamp(System.currentTimeMillis()));
        persBioTemplate.setPerson(person);
        dao.save(persBioTemplate);
        return true;
    }

    @Override
    public List<PersBioTemplate> findByBioTypeAndTemplateNoNot( Short bioType,Short templateNo){
        return dao.findByBioTypeAndTemplateNoNot(bioType,templateNo);
    }

    @Override
    public List<PersBioTemplate> findByBioTypeAndTemplateNoIndexNot(Short bioType,Short templateNoIndex){
        return dao.findByBioTypeAndTemplateNoIndexNot(bioType,templateNoIndex);
    }

}
