/*
 * Holds the order a game builds before paying: server and role, goods id and name, price with
 * currency, and an extra string, each with a getter and setter.
 */
package com.dorbebex.sdk.entity;

/**
 * 游戏传入的订单信息
 */
public class HsOrderInfo {

    private String serverId;
    private String roleId;
    private String roleName;
    /**
     * Stays 0 when the game never sets it.
     */
    private int roleLevel;
    private String goodsName;
    private String goodsId;
    /**
     * A double, so non-integer prices are kept; the runner sets 6 with currency "USD", and an
     * unset price is 0.0.
     */
    private double price;
    private String currency;
    /**
     * Null unless set; the runner leaves it unset, along with the server and role fields.
     */
    private String extra;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
