package com.valsavik.steven.houseinspector.bean;

import java.io.Serializable;

/**
 * The logged-in user. Serializable because it is kept Base64-encoded in SharedPreferences (key
 * "user"); the fixed serialVersionUID keeps a saved login readable after fields are added.
 */
public class UserBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String phone;
    private String name;
    private String province;
    private String city;
    //保密 / 男 / 女
    private String sex;
    private String photoUrl;
    //0手机号登录 1微信登录
    private int loginType;
    private String wechatNickname;
    private String customerServicePhone;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public String getPhotoUrl() { return photoUrl; }
    public void setPhotoUrl(String photoUrl) { this.photoUrl = photoUrl; }
    public int getLoginType() { return loginType; }
    public String getWechatNickname() { return wechatNickname; }
    public String getCustomerServicePhone() { return customerServicePhone; }
}
