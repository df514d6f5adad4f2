/*
 * Carries one payment order between Android components as a Parcelable. The game fills productId
 * and orderId, and after a successful order the server's order number, goods name, description and
 * amount are added through the setters. Parceling writes the six string fields in one fixed order
 * and reads them back in the same order.
 */
package com.zenvono.pay.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单信息：游戏只设置 productId 和 orderId（商户订单号），下单成功后补充服务器返回的字段
 */
public class OrderInfo implements Parcelable {
    private String productId;
    // 商户订单号
    private String orderId;
    // 服务器生成的订单号
    private String generateOrderId;
    private String goodsName;
    private String goodsDesc;
    private String payAmount;

    /**
     * Empty instance for the game to fill through the setters.
     */
    public OrderInfo() {
    }

    /**
     * The arguments come as order id, amount, name and description, which is not the field order.
     * productId and generateOrderId stay null here.
     */
    public OrderInfo(String orderId, String payAmount, String goodsName, String goodsDesc) {
        this.orderId = orderId;
        this.payAmount = payAmount;
        this.goodsName = goodsName;
        this.goodsDesc = goodsDesc;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other would shift every later value into the wrong field. Null fields survive the round
     * trip, since writeString and readString both handle null.
     */
    protected OrderInfo(Parcel in) {
        productId = in.readString();
        orderId = in.readString();
        generateOrderId = in.readString();
        goodsName = in.readString();
        goodsDesc = in.readString();
        payAmount = in.readString();
    }

    /**
     * Android needs this to rebuild an OrderInfo from a Parcel, for example when it travels as an
     * Intent extra.
     */
    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            return new OrderInfo(in);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(orderId);
        dest.writeString(generateOrderId);
        dest.writeString(goodsName);
        dest.writeString(goodsDesc);
        dest.writeString(payAmount);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getGenerateOrderId() {
        return generateOrderId;
    }

    public void setGenerateOrderId(String generateOrderId) {
        this.generateOrderId = generateOrderId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    /**
     * goodsDesc has no setter; it comes only from the four-argument constructor or from a Parcel.
     */
    public String getGoodsDesc() {
        return goodsDesc;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    @Override
    public String toString() {
        // Lists every field, so a logged order shows the amount and both order numbers.
        return "OrderInfo{productId=" + productId + ", orderId=" + orderId
                + ", generateOrderId=" + generateOrderId + ", goodsName=" + goodsName
                + ", goodsDesc=" + goodsDesc + ", payAmount=" + payAmount + "}";
    }
}
