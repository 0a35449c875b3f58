/*
 * Serializable holder for a Wiegand card format: name, bit count, mode, card and parity format
 * strings, a default flag and a site code. One constructor builds a new format without an id but
 * with a site code; the other rebuilds an existing one with an id but no site code.
 */
package com.zk.pers.entity;

import java.io.Serializable;

public class PersWiegandFmt implements Serializable{
    
    /**
     * The fixed serialVersionUID ties the serialized form to this value; changing it makes
     * previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -2347130790319092761L;
    
    /**
     * 主键id
     */
    private Integer id;
    /**
     * 名称
     */
    private String name;
    /**
     * 位置，2为宽度，34为W34韦根格式
     */
    private Short wiegandCount;
    /**
     * 0：混合模式, 1：仅使用卡号, 2：仅使用一代码, 3：仅使用二代码, 4：仅使用三代码
     */
    private Short wiegandMode;
    /**
     * 卡 格式
     */
    private String cardFmt;
    /**
     * 校验 格式
     */
    private String parityFmt;
    /**
     * 是否默认格式
     */
    private Boolean isDefaultFmt;
    
    /**
     * Filled only by the seven-argument constructor that takes no id, or by its setter; it stays
     * null otherwise.
     */
    private String siteCode;
    
    public PersWiegandFmt() {
    }
    
    /**
     * The parameter order puts wiegandMode before wiegandCount, the reverse of the field order;
     * both are Short, so swapped arguments still compile and end up in the wrong fields.
     */
    public PersWiegandFmt(String name, Short wiegandMode, Short wiegandCount,
            String cardFmt, String parityFmt, Boolean isDefaultFmt, String siteCode) {
        this.name = name;
        this.wiegandMode = wiegandMode;
        this.wiegandCount = wiegandCount;
        this.cardFmt = cardFmt;
        this.parityFmt = parityFmt;
        this.isDefaultFmt = isDefaultFmt;
        this.siteCode = siteCode;
    }
    /**
     * Leaves siteCode null; set it afterwards if the format needs one.
     */
    public PersWiegandFmt(Integer id, String name, Short wiegandMode, Short wiegandCount,
            String cardFmt, String parityFmt, Boolean isDefaultFmt) {
        this.id = id;
        this.name = name;
        this.wiegandMode = wiegandMode;
        this.wiegandCount = wiegandCount;
        this.cardFmt = cardFmt;
        this.parityFmt = parityFmt;
        this.isDefaultFmt = isDefaultFmt;
    }
    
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
    public Short getWiegandCount() {
        return wiegandCount;
    }
    public void setWiegandCount(Short wiegandCount) {
        this.wiegandCount = wiegandCount;
    }
    public Short getWiegandMode() {
        return wiegandMode;
    }
    public void setWiegandMode(Short wiegandMode) {
        this.wiegandMode = wiegandMode;
    }
    public String getCardFmt() {
        return cardFmt;
    }
    public void setCardFmt(String cardFmt) {
        this.cardFmt = cardFmt;
    }
    public String getParityFmt() {
        return parityFmt;
    }
    public void setParityFmt(String parityFmt) {
        this.parityFmt = parityFmt;
    }
    /**
     * Boolean wrapper that can be null, so unboxing it directly in a condition throws
     * NullPointerException.
     */
    public Boolean getIsDefaultFmt() {
        return isDefaultFmt;
    }
    public void setIsDefaultFmt(Boolean isDefaultFmt) {
        this.isDefaultFmt = isDefaultFmt;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }
}
