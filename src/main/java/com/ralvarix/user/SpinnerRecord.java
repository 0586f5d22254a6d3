package com.ralvarix.user;

/**
 * One spinner entry: an id sent to the server and the name shown.
 */
public class SpinnerRecord {

    private int id;
    private String name;

    public SpinnerRecord() {
    }

    public SpinnerRecord(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name, which the adapter shows.
     */
    @Override
    public String toString() {
        return name;
    }
}
