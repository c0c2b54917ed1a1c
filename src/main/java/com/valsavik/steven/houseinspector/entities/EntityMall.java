/*
 * Plain mutable record of one mall product entry: display text, prices and counts as strings, plus
 * integer ids, stock, status codes and a selection flag. Every field is private and is reached
 * through a matching getter and setter that store or return the value unchanged, with no
 * validation. It implements Serializable, and every field is a String, int or boolean, so an
 * instance can go through standard Java serialization.
 */
package com.valsavik.steven.houseinspector.entities;

import java.io.Serializable;

/**
 * 商城Bean类
 */
public class EntityMall implements Serializable {
    private String title;
    private String from;//来源
    /**
     * Sale and view counts and both prices are kept as Strings, so whatever text is set is
     * returned as is; nothing here parses or formats them.
     */
    private String sellnum;
    private String price;
    private String pricevip;
    private String imgurl;
    private String seennum;
    /**
     * Integer fields start at 0 until set, so an unset id, stock or status reads as 0, not as
     * missing.
     */
    private int type;
    private int carid;
    private int kucun;//库存
    private int shangxiajiastatus;
    private int product_id;

    private String product_brand;//品牌名称
    private String product_biaoqian;//标签名字



    /**
     * Quantity field with no bounds check; a zero or negative value is stored as given.
     */
    private int shopcar_number;

    /**
     * Starts false, so a new entry reads as unselected until setSelected(true) is called.
     */
    private boolean selected =false;

    private int  order_judgement;
    private int  intervene_status;
    private int  deal_status;
    private int  order_remind;
    /**
     * Starts as an empty string, so getRemark returns "" rather than null unless setRemark(null)
     * is called.
     */
    private String remark = "";
    private String product_unit;

    /**
     * Both price getters return the raw string; no comparison between the normal price and
     * pricevip is made here.
     */
    public String getPricevip() {
        return pricevip;
    }

    public void setPricevip(String pricevip) {
        this.pricevip = pricevip;
    }

    public String getProduct_unit() {
        return product_unit;
    }

    public void setProduct_unit(String product_unit) {
        this.product_unit = product_unit;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getOrder_remind() {
        return order_remind;
    }

    public void setOrder_remind(int order_remind) {
        this.order_remind = order_remind;
    }

    public int getDeal_status() {
        return deal_status;
    }

    public void setDeal_status(int deal_status) {
        this.deal_status = deal_status;
    }

    public int getIntervene_status() {
        return intervene_status;
    }

    public void setIntervene_status(int intervene_status) {
        this.intervene_status = intervene_status;
    }

    public int getOrder_judgement() {
        return order_judgement;
    }

    public void setOrder_judgement(int order_judgement) {
        this.order_judgement = order_judgement;
    }

    /**
     * Follows JavaBeans naming: the is prefix exposes this boolean as the property selected.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getShopcar_number() {
        return shopcar_number;
    }

    public void setShopcar_number(int shopcar_number) {
        this.shopcar_number = shopcar_number;
    }

    public int getKucun() {
        return kucun;
    }

    public void setKucun(int kucun) {
        this.kucun = kucun;
    }

    public int getShangxiajiastatus() {
        return shangxiajiastatus;
    }

    public void setShangxiajiastatus(int shangxiajiastatus) {
        this.shangxiajiastatus = shangxiajiastatus;
    }

    public int getCarid() {
        return carid;
    }

    public void setCarid(int carid) {
        this.carid = carid;
    }

    public String getProduct_brand() {
        return product_brand;
    }

    public void setProduct_brand(String product_brand) {
        this.product_brand = product_brand;
    }

    public String getProduct_biaoqian() {
        return product_biaoqian;
    }

    public void setProduct_biaoqian(String product_biaoqian) {
        this.product_biaoqian = product_biaoqian;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    /**
     * These display-field setters sit apart from their getters below; each pair still reads and
     * writes the same single field.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setSellnum(String sellnum) {
        this.sellnum = sellnum;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setSeennum(String seennum) {
        this.seennum = seennum;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getFrom() {
        return from;
    }

    public String getSellnum() {
        return sellnum;
    }

    public String getPrice() {
        return price;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getSeennum() {
        return seennum;
    }

    public int getType() {
        return type;
    }
}
