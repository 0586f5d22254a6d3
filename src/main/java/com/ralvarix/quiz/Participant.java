/*
 * Holds one player's entry: identity (name, id), profile (gender, city, state, age, image), quiz
 * results (score, rank, time taken, correct answers, earned points) and a tambola winning
 * combination with its claim time. Every field is private with a plain getter and setter; nothing
 * is computed or validated. Unset fields stay null, except the rank, which stays 0. Most values,
 * including score, age and earned points, are strings, so any numeric comparison has to parse them
 * first.
 */
package com.ralvarix.quiz;

public class Participant {
    private String tambolaWinningCombinationName;
    private String userName;
    private String userId;
    private String userGender;
    private String userCity;
    private String userState;
    private String userQuizScore;
    private String userImage;
    private String userAge;

    public String getClaimTime() {
        return claimTime;
    }

    public void setClaimTime(String claimTime) {
        this.claimTime = claimTime;
    }

    /**
     * This field is declared between accessors, but field position does not matter in Java; it is
     * an ordinary instance field.
     */
    private String claimTime;

    public String getTambolaWinningCombinationName() {
        return tambolaWinningCombinationName;
    }

    public void setTambolaWinningCombinationName(String tambolaWinningCombinationName) {
        this.tambolaWinningCombinationName = tambolaWinningCombinationName;
    }

    /**
     * The rank is the only int field, so it reads 0 until it is set, where the string fields read
     * null.
     */
    private int userQuizRank;

    public String getUserState() {
        return userState;
    }

    public void setUserState(String userState) {
        this.userState = userState;
    }

    public String getUserEarnedPoints() {
        return userEarnedPoints;
    }

    public void setUserEarnedPoints(String userEarnedPoints) {
        this.userEarnedPoints = userEarnedPoints;
    }

    /**
     * Earned points are kept as a string like the other result values.
     */
    private String userEarnedPoints;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserGender() {
        return userGender;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public String getUserCity() {
        return userCity;
    }

    public void setUserCity(String userCity) {
        this.userCity = userCity;
    }

    public String getUserQuizScore() {
        return userQuizScore;
    }

    public void setUserQuizScore(String userQuizScore) {
        this.userQuizScore = userQuizScore;
    }

    public String getUserQuizTimeTaken() {
        return userQuizTimeTaken;
    }

    public void setUserQuizTimeTaken(String userQuizTimeTaken) {
        this.userQuizTimeTaken = userQuizTimeTaken;
    }

    public String getUserCorrectAnswer() {
        return userCorrectAnswer;
    }

    public void setUserCorrectAnswer(String userCorrectAnswer) {
        this.userCorrectAnswer = userCorrectAnswer;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    /**
     * Time taken and correct answers are strings as well; callers get back whatever text was
     * stored.
     */
    private String userQuizTimeTaken;
    private String userCorrectAnswer;

    public int getUserQuizRank() {
        return userQuizRank;
    }

    public void setUserQuizRank(int userQuizRank) {
        this.userQuizRank = userQuizRank;
    }

    public String getUserAge() {
        return userAge;
    }

    public void setUserAge(String userAge) {
        this.userAge = userAge;
    }
}
