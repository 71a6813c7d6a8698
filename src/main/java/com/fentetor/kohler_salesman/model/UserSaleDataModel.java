/*
 * Carries a user's sales summary (whether they joined, total points, yesterday's sales, finished
 * orders and total sales) through plain getters and setters.
 */
package com.fentetor.kohler_salesman.model;

public class UserSaleDataModel {

    /**
     * Every field is a String, even the counts and amounts, so callers must parse them before
     * doing any arithmetic or comparison.
     */
    private String didJoin;

    private String totlePoint;

    private String yesterdaySales;

    private String finishedOrder;

    private String totleSales;

    public String getDidJoin() {
        return didJoin;
    }

    public void setDidJoin(String didJoin) {
        this.didJoin = didJoin;
    }

    public String getTotlePoint() {
        return totlePoint;
    }

    public void setTotlePoint(String totlePoint) {
        this.totlePoint = totlePoint;
    }

    public String getYesterdaySales() {
        return yesterdaySales;
    }

    public void setYesterdaySales(String yesterdaySales) {
        this.yesterdaySales = yesterdaySales;
    }

    public String getFinishedOrder() {
        return finishedOrder;
    }

    public void setFinishedOrder(String finishedOrder) {
        this.finishedOrder = finishedOrder;
    }

    public String getTotleSales() {
        return totleSales;
    }

    public void setTotleSales(String totleSales) {
        this.totleSales = totleSales;
    }
}
