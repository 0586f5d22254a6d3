/*
 * Holds a user's profile as seventeen String fields, each reached only through plain accessors. No
 * accessor checks, converts or defaults its value, so whatever text the loader sets is exactly
 * what a reader gets back.
 */
package com.ralvarix.user;

/**
 * The user's profile as loaded on the Edit Profile screen; every value is the server's text.
 */
public class UserData {

    /**
     * Every field starts as null and stays null until its setter runs, so a field the loader never
     * filled reads as null, not as an empty string.
     */
    private String name;
    private String emailId;
    private String mobileNumber;
    private String address;
    private String city;
    /**
     * Kept as text, so a code with leading zeros such as "01234" keeps them;
     * Utils.convertStringToInteger can turn it into a number, falling back to a default for
     * non-numeric text.
     */
    private String pinCode;
    private String state;
    private String country;
    /**
     * Stored in whatever form it is given; nothing here checks it, so any date parsing belongs to
     * the code that reads it.
     */
    private String dateOfBirth;
    private String gender;
    private String maritalStatus;
    private String occupation;
    /**
     * These choices are stored as the server's text rather than as booleans, so any comparison
     * must match that text exactly.
     */
    private String internetAccess;
    private String buyTickets;
    private String checkEmailByPhone;
    private String picture;
    private String ticketType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getInternetAccess() {
        return internetAccess;
    }

    public void setInternetAccess(String internetAccess) {
        this.internetAccess = internetAccess;
    }

    public String getBuyTickets() {
        return buyTickets;
    }

    public void setBuyTickets(String buyTickets) {
        this.buyTickets = buyTickets;
    }

    public String getCheckEmailByPhone() {
        return checkEmailByPhone;
    }

    public void setCheckEmailByPhone(String checkEmailByPhone) {
        this.checkEmailByPhone = checkEmailByPhone;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getTicketType() {
        return ticketType;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }
}
