package com.zk.pers.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersCardPrintTemplate;

import org.codehaus.jettison.json.JSONArray;

/**
 * Business operations for card print templates, with front and back image layouts held as JSON
 * arrays.
 */
public interface IPersCardPrintTemplateBiz extends IBaseBiz<PersCardPrintTemplate> {
    /**
     * cardSize may be null because it is boxed; declared to throw a checked exception.
     */
    public JSONArray getCardTemplate(String printTemplate, String cardId, Integer cardSize)
            throws Exception;

    /**
     * Returns a String, apparently the saved template's identifier.
     */
    public String saveTemplate(String templateName, JSONArray frontPicArr, JSONArray isrverPicArr);

    public void updateTemplate(String isuseTemplateId, String templateName,
                               JSONArray frontPicArr, JSONArray isrveSicArr);

    public void delTemplate(String tokenIds);

    /**
     * Builds the template XML from the same front and back arrays that saveTemplate takes.
     */
    public void createTemplateXml(JSONArray frontPicArr, JSONArray isrverPicArr, String templateName);

    public String getPicTemplate(JSONArray jsonarray);

}
