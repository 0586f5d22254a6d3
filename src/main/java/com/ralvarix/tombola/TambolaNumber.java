/*
 * Holds one number cell: its id, its text, and whether it is crossed and populated. Each of the
 * three constructors leaves one of id, isCrossed and isPopulated at its Java default of 0 or
 * false.
 */
package com.ralvarix.tombola;

public class TambolaNumber {

    private int id;
    private String numbers;
    /**
     * Both flags start false unless a constructor sets them: the first constructor leaves
     * isCrossed false and the second leaves isPopulated false.
     */
    private boolean isCrossed, isPopulated;

    public TambolaNumber(int id, String numbers, boolean isPopulated) {
        this.id = id;
        this.numbers = numbers;
        this.isPopulated = isPopulated;
    }

    public TambolaNumber(int id, boolean isCrossed, String numbers) {
        this.id = id;
        this.numbers = numbers;
        this.isCrossed = isCrossed;
    }

    /**
     * id stays 0 for numbers built with this constructor.
     */
    public TambolaNumber(boolean isCrossed, String numbers, boolean isPopulated) {
        this.numbers = numbers;
        this.isCrossed = isCrossed;
        this.isPopulated = isPopulated;
    }

    public boolean isCrossed() {
        return isCrossed;
    }

    public void setCrossed(boolean crossed) {
        isCrossed = crossed;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumbers() {
        return numbers;
    }

    public void setNumbers(String numbers) {
        this.numbers = numbers;
    }

    public boolean isPopulated() {
        return isPopulated;
    }

    public void setPopulated(boolean populated) {
        isPopulated = populated;
    }

}
