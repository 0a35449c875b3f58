/*
 * Saves identity card data read into a string map, keyed by the card's physical number (SN_Num). A
 * card already stored is left as it is. Otherwise a new record is filled from the map, the photo
 * is written through PersPersonUtil.generateImg and the record is saved.
 */
package com.zk.pers.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.pers.biz.IPersIdentityCardInfoBiz;
import com.zk.pers.dao.IPersIdentityCardInfoDao;
import com.zk.pers.entity.PersIdentityCardInfo;
import com.zk.pers.util.PersPersonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class PersIdentityCardInfoBiz extends BaseBiz<PersIdentityCardInfo, IPersIdentityCardInfoDao>
    implements IPersIdentityCardInfoBiz {

    @Override
    public void saveIdentityCardInfo(Map<String, String> idCardInfoMap) {
        String physicalNo = idCardInfoMap.get("SN_Num");
        PersIdentityCardInfo idCardInfo = dao.findUniqueBy("physicalNo", physicalNo);
        // An existing record is never updated, even when other fields in the map differ.
        if (idCardInfo == null) {
            idCardInfo = new PersIdentityCardInfo();
            idCardInfo.setIdCard(idCardInfoMap.get("ID_Num"));
            idCardInfo.setPhysicalNo(idCardInfoMap.get("SN_Num"));
            idCardInfo.setName(idCardInfoMap.get("Name"));
            idCardInfo.setAddress(idCardInfoMap.get("Address"));
            idCardInfo.setGender(idCardInfoMap.get("Gender"));
            idCardInfo.setNation(idCardInfoMap.get("Nation"));
            idCardInfo.setIssuedOrgan(idCardInfoMap.get("Issuer"));
            idCardInfo.setPhotoPath(PersPersonUtil.generateImg(idCardInfoMap.get("PhotoJPG"), "jpg"));
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                // Dates use yyyyMMdd. Valid_Info is split on "-": the first part is the start
                // date, and an end date is set only when there are exactly two parts.
                idCardInfo.setBirthday(sdf.parse(idCardInfoMap.get("Birthday")));
                String validInfo = idCardInfoMap.get("Valid_Info");
                String[] validInfoArray = validInfo.split("-");
                idCardInfo.setStartDate(sdf.parse(validInfoArray[0]));
                if (validInfoArray.length == 2) {
                    idCardInfo.setEndDate(sdf.parse(validInfoArray[1]));
                }
            } catch (ParseException e) {
                throw new ZKBusinessException("PersIdentityCardInfoBiz: date format error");
            }
            dao.save(idCardInfo);
        }
    }

}
