/*
 * Extends the basic order with product, role and server details and flattens both levels into one
 * map of Param values keyed by the payment server's field names. Fields with no getter reach the
 * outside only through toHashMap.
 */
package com.wellaza.sdk.core.param;

import java.util.HashMap;

/**
 * 游戏的支付订单参数。
 */
public class OrderParams extends BaseOrderParams {
    /**
     * The int fields default to 0 and, unlike unset strings, always appear in the map.
     */
    private int serverId;
    /**
     * Held as a whole number, so the map carries no fractional rate.
     */
    private int exchangeRate;
    private int productCount;
    private String productName;
    private String productDesc;
    private String balance;
    private String vip;
    private String lv;
    private String partyName;
    private String roleName;
    private String roleId;
    private String serverName;
    private String company;
    private String currencyName;
    private String orderId;

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setExchangeRate(int exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Every field that is set, as text, under the names the payment server uses; the game's extra
     * data is "through_cargo".
     */
    public HashMap<String, Param> toHashMap() {
        // Base-class fields are private there, so they are read through their getters. Example:
        // price "6.00" and productCount 1 with nothing else set give price "6.00", product_count
        // "1" and "0" for server_id, app_server_id and exchange_rate; the null strings are
        // skipped.
        HashMap<String, Param> map = new HashMap<>();
        put(map, "order_num", getOrderNum());
        put(map, "price", getPrice());
        put(map, "server_id", serverId);
        put(map, "app_server_id", getAppServerId());
        put(map, "exchange_rate", exchangeRate);
        put(map, "product_id", getProductId());
        put(map, "product_count", productCount);
        put(map, "product_name", productName);
        put(map, "product_desc", productDesc);
        put(map, "through_cargo", getGameExtra());
        put(map, "balance", balance);
        put(map, "vip", vip);
        put(map, "lv", lv);
        put(map, "party_name", partyName);
        put(map, "role_name", roleName);
        put(map, "role_id", roleId);
        put(map, "server_name", serverName);
        put(map, "company", company);
        put(map, "currency_name", currencyName);
        // order_id and order_num are separate entries, taken from orderId here and from orderNum
        // in the base class.
        put(map, "order_id", orderId);
        return map;
    }

    /**
     * Ints arrive boxed and so are never null; String.valueOf turns them into text, e.g. 3 becomes
     * "3".
     */
    private static void put(HashMap<String, Param> map, String key, Object value) {
        if (value != null) {
            map.put(key, new Param(String.valueOf(value)));
        }
    }
}
