/*
 * Manages custom person attribute definitions and keeps the per-attribute value columns, handled
 * by IPersAttributeExtBiz, in step with them. Deleting an attribute, or changing its control type
 * on edit, first blanks the value column chosen by its filed index, then deletes or merges the
 * definition. The remaining methods pass queries straight to the DAO.
 */
package com.zk.pers.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.pers.biz.IPersAttributeBiz;
import com.zk.pers.biz.IPersAttributeExtBiz;
import com.zk.pers.dao.IPersAttributeDao;
import com.zk.pers.entity.PersAttribute;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PersAttributeBiz extends BaseBiz<PersAttribute, IPersAttributeDao> implements IPersAttributeBiz {
    @Autowired
    private IPersAttributeExtBiz persAttributeExtBiz;

    @Override
    public void delById(String[] ids) {
        if (ids.length > 0) {
            for (String id : ids) {
                // Each id must parse as an int. The value column is blanked before the row is
                // deleted, while the loaded entity still gives its filed index.
                PersAttribute persAttribute = dao.get(Integer.parseInt(id));
                persAttributeExtBiz.deleteAttrValueByFiledIndex(persAttribute.getFiledIndex());
                dao.delete(persAttribute);
            }
        }
    }

    @Override
    public void edit(PersAttribute persAttribute) {
        // A missing person type is stored as 0 before either save or merge.
        Short personType = persAttribute.getPersonType() == null ? Short.parseShort("0") : persAttribute.getPersonType();
        persAttribute.setPersonType(personType);
        if (persAttribute.getId() == null || "".equals(persAttribute.getId())) {
            dao.save(persAttribute);
        } else {
            PersAttribute old = dao.get(persAttribute.getId());
            // 属性类型发生改变，所有相应属性值清空
            if (!old.getControlType().equals(persAttribute.getControlType())) {
                persAttributeExtBiz.deleteAttrValueByFiledIndex(persAttribute.getFiledIndex());
            }
            dao.merge(persAttribute);
        }
    }

    @Override
    public List<Integer> getIdByAttrName(String attrName) {
        return dao.getIdByAttrName(attrName);
    }

    @Override
    public List<PersAttribute> getAllAttributes() {
        return dao.getAll();
    }
}
