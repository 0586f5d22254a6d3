package com.ralvarix.earning;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of earnings: its date, the points earned that day and, once fetched, its transactions.
 * The child list starts empty, meaning the details are not loaded yet.
 */
public class Parent {

    private String date;
    private String points;
    private List<Child> childList = new ArrayList<Child>();

    public Parent() {
    }

    public Parent(String date, String points) {
        this.date = date;
        this.points = points;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public List<Child> getChildList() {
        return childList;
    }

    public void setChildList(List<Child> childList) {
        this.childList = childList;
    }
}
