package com.valsavik.steven.houseinspector.bean;

/**
 * Only the type of an unused field in UserInfoActivity; it has no members.
 */
public class AddressBean {
}
