/*
 * Holds the signed-in user that LoginActivity parses from the bind and user-state replies. It has
 * identifiers, display names, sales figures and a nested UserSaleDataModel, all set through plain
 * accessors with no validation. Every value stays null until parsing or a setter fills it.
 */
package com.fentetor.kohler_salesman.model;

public class UserModel {

    /**
     * LoginActivity uses this id as the push alias, and the tests expect it in member_id URL
     * parameters.
     */
    private String id;

    /**
     * LoginActivity saves this in the preferences, so a later launch can skip the phone-and-code
     * form.
     */
    private String openId;

    private String headUrl;

    private String name;

    private String group;

    private String brand;

    private String store;

    /**
     * The accessors keep the snake_case name, getBrand_id and setBrand_id, so the bean property is
     * "brand_id". LoginActivity registers it as the only push tag.
     */
    private String brand_id;

    private String store_id;

    private String group_id;

    /**
     * The sales figures and points are Strings, so any arithmetic or comparison needs parsing
     * first. A missing value is null, not zero.
     */
    private String sales;

    private String salesmonth;

    private String pointreality;

    private String reward;

    /**
     * Nested object with its own fields. It stays null unless the parsed data carries it or the
     * setter is called.
     */
    private UserSaleDataModel userSaleDataModel;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getSales() {
        return sales;
    }

    public void setSales(String sales) {
        this.sales = sales;
    }

    public String getSalesmonth() {
        return salesmonth;
    }

    public void setSalesmonth(String salesmonth) {
        this.salesmonth = salesmonth;
    }

    public String getPointreality() {
        return pointreality;
    }

    public void setPointreality(String pointreality) {
        this.pointreality = pointreality;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public UserSaleDataModel getUserSaleDataModel() {
        return userSaleDataModel;
    }

    public void setUserSaleDataModel(UserSaleDataModel userSaleDataModel) {
        this.userSaleDataModel = userSaleDataModel;
    }
}
