/*
 * Mutable Serializable record of one service entry and the customer attached to it. Status and
 * count codes are held as ints, while text, ids, prices and the time are held as Strings. Each
 * getter and setter reads or writes one field unchanged.
 */
package com.valsavik.steven.houseinspector.entities;

import java.io.Serializable;

public class EntityService implements Serializable {

    /**
     * Seven String fields share one declaration; all start null, so their getters return null
     * until a setter runs.
     */
    private String service_unid, service_price, service_title, create_time, customer_id, customer_image, customer_nicename;
    /**
     * These int codes start at 0 when unset; the code gives their values no meaning, and no setter
     * checks a range.
     */
    private int service_status,renzheng_info,service_anli;

    /**
     * A second status int kept apart from service_status; the two are set and read independently.
     */
    private int  service_status2;
    /**
     * Held as a String, unlike the int status fields, so whatever text is set is returned
     * unchanged.
     */
    private String service_judgement;

    public int getRenzheng_info() {
        return renzheng_info;
    }

    public void setRenzheng_info(int renzheng_info) {
        this.renzheng_info = renzheng_info;
    }

    public int getService_anli() {
        return service_anli;
    }

    public void setService_anli(int service_anli) {
        this.service_anli = service_anli;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getCustomer_image() {
        return customer_image;
    }

    public void setCustomer_image(String customer_image) {
        this.customer_image = customer_image;
    }

    public String getCustomer_nicename() {
        return customer_nicename;
    }

    public void setCustomer_nicename(String customer_nicename) {
        this.customer_nicename = customer_nicename;
    }

    public String getService_unid() {
        return service_unid;
    }

    public void setService_unid(String service_unid) {
        this.service_unid = service_unid;
    }

    public String getService_price() {
        return service_price;
    }

    public void setService_price(String service_price) {
        this.service_price = service_price;
    }

    public String getService_title() {
        return service_title;
    }

    public void setService_title(String service_title) {
        this.service_title = service_title;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getService_status() {
        return service_status;
    }

    public void setService_status(int service_status) {
        this.service_status = service_status;
    }

    public int getService_status2() {
        return service_status2;
    }

    public void setService_status2(int service_status2) {
        this.service_status2 = service_status2;
    }

    public String getService_judgement() {
        return service_judgement;
    }

    public void setService_judgement(String service_judgement) {
        this.service_judgement = service_judgement;
    }
}
