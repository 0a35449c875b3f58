/*
 * Declares operations on PersAttributeExt values that address them by an int field index, both to
 * delete them and to check whether they are in use.
 */
package com.zk.pers.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersAttributeExt;

public interface IPersAttributeExtBiz extends IBaseBiz<PersAttributeExt> {

    void deleteAttrValueByFiledIndex(int filedIndex);

    boolean checkAttrUsedByFiledIndex(int index);
}
