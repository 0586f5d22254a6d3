/*
 * A plain mutable record of reward-claim details, all held as strings that start out null. Its
 * fields fall into five groups: the claim and game, the product or mobile recharge, the user's
 * profile, courier shipment details, and cheque details. Each getter returns its field unchanged
 * and each setter stores its argument without any check or conversion, so a value such as an
 * amount or a date stays exactly as the caller gave it.
 */
package com.ralvarix.reward;

public class Reward {

    /**
     * Identifies which kind of claim this record describes; the class does not restrict it to any
     * set of values.
     */
    private String claimType;
    private String gameNumber;
    private String gameTime;

    private String productName;
    private String seriesName;
    private String mobileNumber;
    /**
     * No date format is enforced here, so callers that compare or sort dates must parse them
     * themselves.
     */
    private String rechargeDate;
    private String mobileNetwork;
    /**
     * From here on the field names start with a capital letter, while their getters and setters
     * use the usual getX and setX form.
     */
    private String UserCity;
    /**
     * Kept as text with no numeric check, so an amount must be parsed before any arithmetic or
     * comparison.
     */
    private String TotalAmount;
    private String ChequeNumber;

    /**
     * The age is stored as a string, so a value that is not a number is accepted as it stands.
     */
    private String UserAge;
    private String UserGender;
    /**
     * Stored exactly as given; the class neither loads nor checks the picture.
     */
    private String UserPicture;

    /**
     * Like the cheque image below, this is only a string reference; nothing here reads or checks
     * the image.
     */
    private String DocketImage;
    private String DocketNumber;
    private String CourierCompany;
    private String ShippedDate;

    private String ChequeImage;
    private String NameOnCheque;

    public String getClaimType() {
        return claimType;
    }

    public void setClaimType(String claimType) {
        this.claimType = claimType;
    }

    public String getGameNumber() {
        return gameNumber;
    }

    public void setGameNumber(String gameNumber) {
        this.gameNumber = gameNumber;
    }

    public String getGameTime() {
        return gameTime;
    }

    public void setGameTime(String gameTime) {
        this.gameTime = gameTime;
    }


    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getRechargeDate() {
        return rechargeDate;
    }

    public void setRechargeDate(String rechargeDate) {
        this.rechargeDate = rechargeDate;
    }

    public String getMobileNetwork() {
        return mobileNetwork;
    }

    public void setMobileNetwork(String mobileNetwork) {
        this.mobileNetwork = mobileNetwork;
    }

    public String getUserCity() {
        return UserCity;
    }

    /**
     * No "this." is needed here because the parameter differs from the field name in case.
     */
    public void setUserCity(String userCity) {
        UserCity = userCity;
    }

    public String getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        TotalAmount = totalAmount;
    }

    public String getChequeNumber() {
        return ChequeNumber;
    }

    public void setChequeNumber(String chequeNumber) {
        ChequeNumber = chequeNumber;
    }

    public String getUserAge() {
        return UserAge;
    }

    public void setUserAge(String userAge) {
        UserAge = userAge;
    }

    public String getUserGender() {
        return UserGender;
    }

    public void setUserGender(String userGender) {
        UserGender = userGender;
    }

    public String getUserPicture() {
        return UserPicture;
    }

    public void setUserPicture(String userPicture) {
        UserPicture = userPicture;
    }

    public String getDocketImage() {
        return DocketImage;
    }

    public void setDocketImage(String docketImage) {
        DocketImage = docketImage;
    }

    public String getDocketNumber() {
        return DocketNumber;
    }

    public void setDocketNumber(String docketNumber) {
        DocketNumber = docketNumber;
    }

    public String getCourierCompany() {
        return CourierCompany;
    }

    public void setCourierCompany(String courierCompany) {
        CourierCompany = courierCompany;
    }

    public String getShippedDate() {
        return ShippedDate;
    }

    public void setShippedDate(String shippedDate) {
        ShippedDate = shippedDate;
    }

    public String getChequeImage() {
        return ChequeImage;
    }

    public void setChequeImage(String chequeImage) {
        ChequeImage = chequeImage;
    }

    public String getNameOnCheque() {
        return NameOnCheque;
    }

    public void setNameOnCheque(String nameOnCheque) {
        NameOnCheque = nameOnCheque;
    }
}
