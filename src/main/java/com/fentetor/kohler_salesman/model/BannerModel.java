/*
 * Holds one banner entry as four Strings: id, title, link and tmb. Each has a plain getter and
 * setter with no checks, so any field stays null until set.
 */
package com.fentetor.kohler_salesman.model;

public class BannerModel {

    private String id;

    private String title;

    private String link;

    private String tmb;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTmb() {
        return tmb;
    }

    public void setTmb(String tmb) {
        this.tmb = tmb;
    }
}
