/*
 * Declares service operations for PersAttribute records on top of IBaseBiz: deletion by an id
 * array, editing, and lookups by name or of all attributes.
 */
package com.zk.pers.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersAttribute;

import java.util.List;

public interface IPersAttributeBiz extends IBaseBiz<PersAttribute> {
    public void delById(String[] ids);

    public void edit(PersAttribute attr);

    public List<Integer> getIdByAttrName(String name);

    public List<PersAttribute> getAllAttributes();

}
