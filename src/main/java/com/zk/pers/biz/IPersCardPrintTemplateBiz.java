/*
 * Declares service operations for card print templates. Each template is identified by a template
 * code and built from front and opposite picture arrays passed as Jettison JSONArray values.
 */
package com.zk.pers.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersCardPrintTemplate;

import org.codehaus.jettison.json.JSONArray;

public interface IPersCardPrintTemplateBiz extends IBaseBiz<PersCardPrintTemplate> {
    /**
     * personId may be null because it is boxed; declared to throw a checked exception.
     */
    public JSONArray getCardTemplate(String templateCode, String faces, Integer personId)
            throws Exception;

    /**
     * Returns a String, which has the same type as the templateCode that updateTemplate and
     * delTemplate take.
     */
    public String saveTemplate(String templateName, JSONArray frontPicArr, JSONArray oppositePicArr);

    public void updateTemplate(String templateName, String templateCode,
                               JSONArray frontPicArr, JSONArray oppositePicArr);

    public void delTemplate(String templateCode);

    public void createTemplateXml(JSONArray frontPicArr, JSONArray oppositePicArr, String xmlPath);

    public String getPicTemplate(JSONArray faceArray);

}
