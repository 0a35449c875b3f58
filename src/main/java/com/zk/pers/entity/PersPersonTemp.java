/*
 * Serializable entity for a template: its content, creation time, send and reset counters, a short
 * state, and links to a parent template and to child templates, which together form a tree. Each
 * new instance is stamped with the current time and starts both counters at zero.
 */
package com.zk.pers.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 人员模板表
 */
public class PersPersonTemp implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * 主键
     */
    private Integer id;
    /**
     * 模板内容
     */
    private String content;
    /**
     * 创建时间
     */
    private Date createTime;
    /**
     * 发送次数
     */
    private int sendCount;
    
    /**
     * 重置次数
     */
    private int resetCount;
    
    /**
     * 状态
     */
    private short state;
    /**
     * 父模板
     */
    private PersPersonTemp parentTemp;
    /**
     * 子模板
     */
    private List<PersPersonTemp> childTempList = new ArrayList<PersPersonTemp>();
    
    /**
     * createTime is set to a java.sql.Timestamp, a Date subclass with millisecond precision, so a
     * fresh object already has a creation time before it is saved; zeroing the counters only
     * repeats the int defaults.
     */
    public PersPersonTemp() {
        super();
        this.createTime =new Timestamp(System.currentTimeMillis());
        this.sendCount = 0;
        this.resetCount = 0;
    }

    public PersPersonTemp getParentTemp() {
        return parentTemp;
    }

    public void setParentTemp(PersPersonTemp parentTemp) {
        this.parentTemp = parentTemp;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this template; the child's parent
     * link is not set by that, and setParentTemp must be called separately to keep both sides in
     * step.
     */
    public List<PersPersonTemp> getChildTempList() {
        return childTempList;
    }

    /**
     * Replaces the list reference itself; passing null makes getChildTempList return null instead
     * of the empty list that is created by default.
     */
    public void setChildTempList(List<PersPersonTemp> childTempList) {
        this.childTempList = childTempList;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public int getResetCount() {
        return resetCount;
    }

    public void setResetCount(int resetCount) {
        this.resetCount = resetCount;
    }

    public short getState() {
        return state;
    }

    public void setState(short state) {
        this.state = state;
    }

    
}
