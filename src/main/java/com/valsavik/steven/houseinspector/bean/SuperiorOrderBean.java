/*
 * Carries a submitted order to the pay screen by flattening its six fields into a Parcel. The
 * Parcel constructor must read the fields in the order writeToParcel writes them, and Android
 * rebuilds the object through CREATOR.
 */
package com.valsavik.steven.houseinspector.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A submitted order, passed to the pay screen as a Parcelable extra.
 */
public class SuperiorOrderBean implements Parcelable {
    private String orderNo;
    private double payAmount;
    private String name;
    private String phone;
    private String address;
    private String remark;

    public SuperiorOrderBean() {
    }

    //读取顺序必须与 writeToParcel 的写入顺序一致
    protected SuperiorOrderBean(Parcel in) {
        orderNo = in.readString();
        // payAmount is the only non-string field, so it sits second in the stream between orderNo
        // and name.
        payAmount = in.readDouble();
        name = in.readString();
        phone = in.readString();
        address = in.readString();
        remark = in.readString();
    }

    /**
     * Writes a string, a double, then four strings; a new field must be added at the same position
     * in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderNo);
        dest.writeDouble(payAmount);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(address);
        dest.writeString(remark);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static field by name when unparceling; newArray only allocates an
     * empty array.
     */
    public static final Creator<SuperiorOrderBean> CREATOR = new Creator<SuperiorOrderBean>() {
        @Override
        public SuperiorOrderBean createFromParcel(Parcel in) {
            return new SuperiorOrderBean(in);
        }

        @Override
        public SuperiorOrderBean[] newArray(int size) {
            return new SuperiorOrderBean[size];
        }
    };

    public String getOrderNo() { return orderNo; }
    public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
    public double getPayAmount() { return payAmount; }
    public void setPayAmount(double payAmount) { this.payAmount = payAmount; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    /**
     * remark has a setter but no getter, yet it still travels in the parcel.
     */
    public void setRemark(String remark) { this.remark = remark; }
}
