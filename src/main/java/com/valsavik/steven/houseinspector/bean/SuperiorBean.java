/*
 * Holds one item record: id, title, price, image URLs, sale, stock, visit and comment counts,
 * creation time and detail text. It implements Android's Parcelable so instances can be written to
 * and rebuilt from a Parcel. The parcel constructor and writeToParcel walk the fields in the same
 * order, and that shared order is the only thing linking them. CREATOR is the entry point the
 * Android runtime uses to rebuild instances.
 */
package com.valsavik.steven.houseinspector.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SuperiorBean implements Parcelable {

    private long id;
    private String title;
    private double price;
    private String imgUrl;
    private List<String> bannerImgUrlList;
    private int saleCount;
    private int stock;
    private int visitNum;
    private String createTime;
    private String detail;
    private int commentNum;

    /**
     * Leaves every field at its default, which is 0, 0.0 or null, for callers to fill through the
     * setters.
     */
    public SuperiorBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing the order in one
     * method without the other shifts every later read, for example reading title's bytes where
     * price was written.
     */
    protected SuperiorBean(Parcel in) {
        id = in.readLong();
        title = in.readString();
        price = in.readDouble();
        imgUrl = in.readString();
        // createStringArrayList pairs with writeStringList, so a null list written on one side
        // comes back as null, not as an empty list.
        bannerImgUrlList = in.createStringArrayList();
        saleCount = in.readInt();
        stock = in.readInt();
        visitNum = in.readInt();
        createTime = in.readString();
        detail = in.readString();
        commentNum = in.readInt();
    }

    /**
     * Android looks up this public static field named CREATOR when unparceling. newArray returns
     * an array of the requested size filled with nulls.
     */
    public static final Creator<SuperiorBean> CREATOR = new Creator<SuperiorBean>() {
        @Override
        public SuperiorBean createFromParcel(Parcel in) {
            return new SuperiorBean(in);
        }

        @Override
        public SuperiorBean[] newArray(int size) {
            return new SuperiorBean[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public double getPrice() {
        return price;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getSaleCount() {
        return saleCount;
    }

    public int getStock() {
        return stock;
    }

    public int getVisitNum() {
        return visitNum;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setSaleCount(int saleCount) {
        this.saleCount = saleCount;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setVisitNum(int visitNum) {
        this.visitNum = visitNum;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show up in this
     * bean.
     */
    public List<String> getBannerImgUrlList() {
        return bannerImgUrlList;
    }

    public void setBannerImgUrlList(List<String> bannerImgUrlList) {
        this.bannerImgUrlList = bannerImgUrlList;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields holds a file descriptor, so no contents flags
        // apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeDouble(price);
        dest.writeString(imgUrl);
        dest.writeStringList(bannerImgUrlList);
        dest.writeInt(saleCount);
        dest.writeInt(stock);
        dest.writeInt(visitNum);
        dest.writeString(createTime);
        dest.writeString(detail);
        dest.writeInt(commentNum);
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and the list prints through its own toString.
        // Null fields appear as the text null.
        return "SuperiorBean{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", price=" + price +
                ", imgUrl='" + imgUrl + '\'' +
                ", bannerImgUrlList=" + bannerImgUrlList +
                ", saleCount=" + saleCount +
                ", stock=" + stock +
                ", visitNum=" + visitNum +
                ", createTime='" + createTime + '\'' +
                ", detail='" + detail + '\'' +
                ", commentNum=" + commentNum +
                '}';
    }
}
