/*
 * Normalizes biometric templates that are already stored instead of seeding new rows. Face
 * templates whose template number differs from the default number, and fingerprint templates whose
 * index differs from the default index, are reset to those defaults and merged back one by one.
 * This runs at order 24 regardless of the upgrade flag.
 */
package com.zk.pers.init.db;

import com.zk.common.bean.InitDBDataRunnable;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.Validator;
import com.zk.pers.biz.impl.PersBioTemplateBiz;
import com.zk.pers.entity.PersBioTemplate;
import com.zk.pers.util.PersConstUtil;

import java.util.List;

public class PersBioTemplateInit implements InitDBDataRunnable {

    /**
     * The bean is looked up when the instance is created, so the application context must already
     * be available at that point.
     */
    private PersBioTemplateBiz persBioTemplateBiz = ApplicationContextUtil.getBean(PersBioTemplateBiz.class);

    @Override
    public List<?> getInitDBData() {
        
        //人脸模板号不为0的，统一改成0
        List<PersBioTemplate> bioTemplateList = persBioTemplateBiz.findByBioTypeAndTemplateNoNot(PersConstUtil.BioTemplateConstants.FACE_BIO_TYPE, PersConstUtil.PERS_BIOTEMPLATE_DEF_NO);
        if (Validator.isNotNull(bioTemplateList)) {
            for (PersBioTemplate bioTemplate : bioTemplateList) {
                bioTemplate.setTemplateNo(PersConstUtil.PERS_BIOTEMPLATE_DEF_NO);
                persBioTemplateBiz.merge(bioTemplate);
            }
        }

        //指纹模板索引号不为0的，统一改成0
        bioTemplateList = persBioTemplateBiz.findByBioTypeAndTemplateNoIndexNot(PersConstUtil.BioTemplateConstants.FP_BIO_TYPE, PersConstUtil.PERS_BIOTEMPLATE_DEF_NO_INDEX);
        if (Validator.isNotNull(bioTemplateList)) {
            for (PersBioTemplate bioTemplate : bioTemplateList) {
                bioTemplate.setTemplateNoIndex(PersConstUtil.PERS_BIOTEMPLATE_DEF_NO_INDEX);
                persBioTemplateBiz.merge(bioTemplate);
            }
        }

        // Null means there is nothing new to insert; every change has already been persisted
        // through the merge calls above.
        return null;
    }

    @Override
    public int getInitOrder() {
        return 24;
    }

}
