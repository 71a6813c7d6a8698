/*
 * Extends the news item with three more fields: point, duration and is_read. All three are kept as
 * plain text, while the inherited fields and the isNew flag behave as in NewsModel.
 */
package com.fentetor.kohler_salesman.model;

/**
 * 培训:与资讯相同的列表项,另有积分、阅读时长(分钟)和是否还可得积分
 */
public class TrainModel extends NewsModel {

    private String point;

    private String duration;

    private String is_read;

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getIs_read() {
        return is_read;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }
}
