/*
 * Holds one purchase's order id, goods data, pay type and amount as plain fields.
 * JrttPayDao.saveJrttPayData copies each field into a table column of its own. Unset fields stay
 * null or 0 and are stored that way.
 */
package com.lanvadex.db;

/**
 * A pending purchase, stored by JrttPayDao until its payment is reported.
 */
public class JrttPayBean {
    /**
     * Becomes the table's primary key, so saving another bean with the same order id replaces the
     * earlier row.
     */
    private String orderId;
    private String goodDes;
    private String goodName;
    private String goodId;
    private int goodNum;
    private String payType;
    /**
     * Written to the table's "money" column.
     */
    private int momey;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getGoodDes() {
        return goodDes;
    }

    public void setGoodDes(String goodDes) {
        this.goodDes = goodDes;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public String getGoodId() {
        return goodId;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public int getMomey() {
        return momey;
    }

    public void setMomey(int momey) {
        this.momey = momey;
    }
}
