/*
 * Builds two card print template records, a vertical and a horizontal default, each named by a
 * configured label. Each record's code is the template constant followed by the install language,
 * and its XML path is built from the layout and that language under /pers/xml/template. Languages
 * other than zh_CN, en_US and es fall back to en_US. This runs at order 200.
 */
package com.zk.pers.init.db;

import com.zk.common.bean.InitDBDataRunnable;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.EnvironmentUtil;
import com.zk.pers.entity.PersCardPrintTemplate;
import com.zk.pers.util.PersConstUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 制卡模板初始化
 */
public class PersCardTemplateInit implements InitDBDataRunnable {

    @Override
    public List<?> getInitDBData() {
        String installLanguage = EnvironmentUtil.getInstallLanguage();
        
        List<PersCardPrintTemplate> persCardPrintTemplates = new ArrayList<PersCardPrintTemplate>();
        // 获取标准卡模板数据
        Map<String,String> cardPrintMap = new LinkedHashMap<String, String>();

        // The keys are the configured names, and LinkedHashMap keeps insertion order, so the
        // vertical entry is visited first; if both look-ups return the same string, the second put
        // overwrites the first and only one template is built.
        cardPrintMap.put(ApplicationContextUtil.getValue("pers_cardTemplate_defalut"), PersConstUtil.TEMPLATE_VERTICAL_DEFAULT);
        cardPrintMap.put(ApplicationContextUtil.getValue("pers_cardTemplate_defalutHZ"), PersConstUtil.TEMPLATE_HORIZONTAL_DEFAULT);

        PersCardPrintTemplate persCardPrintTemplate = null;
        // Starts as the vertical layout and switches to horizontal once the horizontal name is
        // reached; it never switches back, which relies on the horizontal entry coming last.
        String printCode = PersConstUtil.TEMPLATE_VERTICAL_DEFAULT;//卡模板编号
        
        for (Iterator<Map.Entry<String, String>> it = cardPrintMap.entrySet().iterator();it.hasNext();) {
            persCardPrintTemplate = new PersCardPrintTemplate();
            Map.Entry<String, String> next = it.next();
            persCardPrintTemplate.setName(next.getKey());
            if (next.getKey().equals(ApplicationContextUtil.getValue("pers_cardTemplate_defalutHZ"))) {
                printCode = PersConstUtil.TEMPLATE_HORIZONTAL_DEFAULT;
            }
            // Example: "fr" becomes "en_US", while "ZH_CN" passes the case-insensitive test and is
            // kept in that casing for the code and the path.
            if (!(installLanguage.equalsIgnoreCase("zh_CN")||installLanguage.equalsIgnoreCase("en_US")||installLanguage.equalsIgnoreCase("es"))) {
                installLanguage = "en_US";
            }
            persCardPrintTemplate.setCode(next.getValue() + installLanguage);
            // Example for zh_CN and the vertical entry: "/pers/xml/template/CardPrint." +
            // TEMPLATE_VERTICAL_DEFAULT + "zh_CN" + ".xml".
            String xmlLocation = "/pers/xml/template/CardPrint."+printCode+installLanguage+".xml";
            persCardPrintTemplate.setXmlPath(xmlLocation);
            persCardPrintTemplates.add(persCardPrintTemplate);
        }
        
        return persCardPrintTemplates;
    }

    @Override
    public int getInitOrder() {
        return 200;
    }

}
