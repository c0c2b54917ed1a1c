/*
 * A small id, status and type record shared by two responses. When it stands for a service type,
 * status keeps its default of 0, which is the same value as the under-review code.
 */
package com.valsavik.steven.houseinspector.entities;

/**
 * 一条认证记录（RenZhengList），或一种服务类型（GetServiceSetting 的 service_types，无 status）。
 */
public class EntityRenzhen {
    private int id;
    //0审核中 1已认证 2未通过
    private int status;
    private String type;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
