package com.ralvarix.tombola;

/**
 * One claim shown in a claim strip: who claimed (or when), which combination, and the claimer's
 * picture.
 */
public class TambolaClaim {

    private String claimType;
    private String name;
    /**
     * Empty when there is no picture to load.
     */
    private String imagePath = "";

    public String getClaimType() {
        return claimType;
    }

    public void setClaimType(String claimType) {
        this.claimType = claimType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
