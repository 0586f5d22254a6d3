package com.ralvarix.earning;

/**
 * One earning transaction of a day: its time, details, points and status colour name
 * ("green", "red" or "yellow").
 */
public class Child {

    private String time;
    private String details;
    private String points;
    private String status;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
