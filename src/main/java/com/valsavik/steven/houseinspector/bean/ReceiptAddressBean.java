/*
 * Carries one delivery address between screens by flattening its eight fields into a Parcel.
 * writeToParcel and the Parcel constructor form a matched pair, and CREATOR is how Android
 * rebuilds the object on the receiving side.
 */
package com.valsavik.steven.houseinspector.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A delivery address, passed between screens as a Parcelable extra.
 */
public class ReceiptAddressBean implements Parcelable {
    private long id;
    private String name;
    private String phone;
    private String province;
    private String city;
    private String area;
    private String detailAddress;
    //0普通 1默认地址
    private int isDefaultAddress;

    /**
     * Used when an address is built field by field with the setters; the Parcel constructor is
     * only reached through CREATOR.
     */
    public ReceiptAddressBean() {
    }

    //读取顺序必须与 writeToParcel 的写入顺序一致
    protected ReceiptAddressBean(Parcel in) {
        // The fields are read in declaration order: long, six strings, then the int flag.
        id = in.readLong();
        name = in.readString();
        phone = in.readString();
        province = in.readString();
        city = in.readString();
        area = in.readString();
        detailAddress = in.readString();
        isDefaultAddress = in.readInt();
    }

    /**
     * Adding a field means writing it here and reading it at the same position in the Parcel
     * constructor; otherwise every later read picks up the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(area);
        dest.writeString(detailAddress);
        dest.writeInt(isDefaultAddress);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by name when it unparcels an extra.
     * createFromParcel delegates to the Parcel constructor, and newArray only allocates an empty
     * array.
     */
    public static final Creator<ReceiptAddressBean> CREATOR = new Creator<ReceiptAddressBean>() {
        @Override
        public ReceiptAddressBean createFromParcel(Parcel in) {
            return new ReceiptAddressBean(in);
        }

        @Override
        public ReceiptAddressBean[] newArray(int size) {
            return new ReceiptAddressBean[size];
        }
    };

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getArea() { return area; }
    public void setArea(String area) { this.area = area; }
    public String getDetailAddress() { return detailAddress; }
    public void setDetailAddress(String detailAddress) { this.detailAddress = detailAddress; }
    /**
     * Holds an int flag rather than a boolean, with the values described on the field.
     */
    public int getIsDefaultAddress() { return isDefaultAddress; }
    public void setIsDefaultAddress(int isDefaultAddress) { this.isDefaultAddress = isDefaultAddress; }
}
