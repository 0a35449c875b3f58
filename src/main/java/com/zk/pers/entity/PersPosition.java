/*
 * Position entity with a name, code and sort number, a parent and child positions forming a tree,
 * and the persons assigned to it. It is Comparable, so lists of positions sort by sortNo and then
 * by id.
 */
package com.zk.pers.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 岗位实体类
 */
public class PersPosition implements Serializable,Comparable<PersPosition> {
    private static final long serialVersionUID = 1L;
    /**
     * id标识
     */
    private Integer id;
    /**
     * 名称
     */
    private String name;
    /**
     * 编号
     */
    private String code;
    
    /**
     * 序号 
     */
    private Integer sortNo;
    
    /**
     * 父岗位
     */
    private PersPosition parentPosition;
    /**
     * 子岗位
     */
    private List<PersPosition> childPositionList = new ArrayList<PersPosition>();
    /**
     * 岗位人员
     */
    private List<PersPerson> personList = new ArrayList<PersPerson>();

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
    
    public Integer getSortNo() {
        return sortNo;
    }

    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }

    public PersPosition getParentPosition() {
        return parentPosition;
    }

    public void setParentPosition(PersPosition parentPosition) {
        this.parentPosition = parentPosition;
    }

    /**
     * Live list, created empty with the object; callers add children to it directly, and the
     * children's parentPosition is not set by doing so.
     */
    public List<PersPosition> getChildPositionList() {
        return childPositionList;
    }

    public void setChildPositionList(List<PersPosition> childPositionList) {
        this.childPositionList = childPositionList;
    }

    /**
     * Live list of the persons held on this position, empty until filled; replacing it through the
     * setter swaps the whole reference.
     */
    public List<PersPerson> getPersonList() {
        return personList;
    }

    public void setPersonList(List<PersPerson> personList) {
        this.personList = personList;
    }

    /**
     * Orders by sortNo ascending, then by id when sortNo ties or both lack it; a position without
     * sortNo sorts after one that has it.
     */
    @Override
    public int compareTo(PersPosition other) {
        // Example: this sortNo 5 and other sortNo 2 gives 1, so this sorts after.
        if(other.getSortNo() != null && this.sortNo != null
                && this.sortNo > other.getSortNo()){
            return 1;
        }else if(other.getSortNo() != null && this.sortNo != null
                && this.sortNo < other.getSortNo()){
            return -1;
        }else if((other.getSortNo()==null) == (this.sortNo==null)){
            // Reached when both sortNo values are equal or both absent; ids must be non-null
            // here or intValue throws.
            if(this.id.intValue() > other.getId().intValue()){
                return 1;
            }else if(this.id.intValue() < other.getId().intValue()){
                return -1;
            }else{
                return 0;
            }
        }else if(other.getSortNo()==null) {
            return -1;
        }else if(this.sortNo==null){
            return 1;
        }else{
            return 0;
        }

    }
}
