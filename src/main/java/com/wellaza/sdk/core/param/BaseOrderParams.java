/*
 * Plain holder of the order number, price, server id, product id and the game's extra data;
 * OrderParams adds the role and product details and the map form.
 */
package com.wellaza.sdk.core.param;

/**
 * 下单所需的参数。
 */
public class BaseOrderParams {
    private String orderNum;
    private String price;
    /**
     * Primitive, so it reads 0 until set, while the string fields read null.
     */
    private int appServerId;
    private String productId;
    private String gameExtra;

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getAppServerId() {
        return appServerId;
    }

    public void setAppServerId(int appServerId) {
        this.appServerId = appServerId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getGameExtra() {
        return gameExtra;
    }

    public void setGameExtra(String gameExtra) {
        this.gameExtra = gameExtra;
    }
}
