/*
 * Serves three shapes of quiz data through one class: a question definition, a user's answer to a
 * question, and a quiz summary. Each constructor fills only its own group, and the other fields
 * keep Java defaults (null strings, zero ints). ClosedQuizAdapter reads the summary group (id,
 * start date, start time, category), which is filled through setters after the empty constructor.
 * The fields are declared in between the accessors, but all of them are plain instance fields.
 */
package com.ralvarix.quiz;

public class Quiz {

    private String quizCategory;
    private String quizStartTime;
    private String quizStartDate;
    private String quizId;

    /**
     * Question constructor: the assignment order differs from the parameter order. questionId is
     * the second argument, startTime and endTime go into questionStartTime and questionEndTime,
     * and points goes into answerPoints. The answer and summary fields stay null or 0.
     */
    public Quiz(String questionNumber, String questionId, String questionName, String questionCategory, String answerOptions, String correctAnswer, String questionImage, int questionTime, int startTime, int endTime, int points) {
        this.questionNumber = questionNumber;
        this.questionName = questionName;
        this.questionCategory = questionCategory;
        this.questionImage = questionImage;
        this.questionStartTime = startTime;
        this.questionEndTime = endTime;
        this.questionTime = questionTime;
        this.answerOptions = answerOptions;
        this.correctAnswer = correctAnswer;
        this.answerPoints = points;
        this.questionId = questionId;
    }

    /**
     * Answer constructor: answerTaken is stored as userAnswer and lifeLineUsed as lifeLineId. The
     * question fields stay default, so for example getAnswerPoints returns 0 and getQuestionName
     * returns null.
     */
    public Quiz(String questionId, String answerTaken, int answerTakenTime, int lifeLineUsed) {
        this.questionId = questionId;
        this.userAnswer = answerTaken;
        this.answerTakenTime = answerTakenTime;
        this.lifeLineId = lifeLineUsed;
    }

    /**
     * Every field keeps its default here; callers must fill what they need through the setters.
     */
    public Quiz() {
        //Empty Constructor
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    /**
     * questionId is the only field both constructors set, so it is what ties an answer record to
     * its question.
     */
    private String questionId;

    public String getQuizCategory() {
        return quizCategory;
    }

    public void setQuizCategory(String quizCategory) {
        this.quizCategory = quizCategory;
    }

    public String getQuizStartTime() {
        return quizStartTime;
    }

    public void setQuizStartTime(String quizStartTime) {
        this.quizStartTime = quizStartTime;
    }

    public String getQuizStartDate() {
        return quizStartDate;
    }

    public void setQuizStartDate(String quizStartDate) {
        this.quizStartDate = quizStartDate;
    }

    public String getQuizId() {
        return quizId;
    }

    public void setQuizId(String quizId) {
        this.quizId = quizId;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public int getAnswerTakenTime() {
        return answerTakenTime;
    }

    public void setAnswerTakenTime(int answerTakenTime) {
        this.answerTakenTime = answerTakenTime;
    }

    public int getLifeLineId() {
        return lifeLineId;
    }

    public void setLifeLineId(int lifeLineId) {
        this.lifeLineId = lifeLineId;
    }

    private String userAnswer;
    private int answerTakenTime;
    /**
     * lifeLineId is an int and reads 0 whenever the answer constructor was not used.
     */
    private int lifeLineId;

    public String getQuestionNumber() {
        return questionNumber;
    }

    public void setQuestionNumber(String questionNumber) {
        this.questionNumber = questionNumber;
    }

    public String getQuestionName() {
        return questionName;
    }

    public void setQuestionName(String questionName) {
        this.questionName = questionName;
    }

    public String getQuestionCategory() {
        return questionCategory;
    }

    public void setQuestionCategory(String questionCategory) {
        this.questionCategory = questionCategory;
    }

    public String getAnswerOptions() {
        return answerOptions;
    }

    public void setAnswerOptions(String answerOptions) {
        this.answerOptions = answerOptions;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public String getQuestionImage() {
        return questionImage;
    }

    public void setQuestionImage(String questionImage) {
        this.questionImage = questionImage;
    }

    public int getQuestionStartTime() {
        return questionStartTime;
    }

    public void setQuestionStartTime(int questionStartTime) {
        this.questionStartTime = questionStartTime;
    }

    public int getQuestionEndTime() {
        return questionEndTime;
    }

    public void setQuestionEndTime(int questionEndTime) {
        this.questionEndTime = questionEndTime;
    }

    public int getQuestionTime() {
        return questionTime;
    }

    public void setQuestionTime(int questionTime) {
        this.questionTime = questionTime;
    }

    public int getAnswerPoints() {
        return answerPoints;
    }

    public void setAnswerPoints(int answerPoints) {
        this.answerPoints = answerPoints;
    }

    /**
     * Question fields set by the eleven-argument constructor; an object built any other way has
     * null for these strings and 0 for these ints.
     */
    private String questionNumber;
    private String questionName;
    private String questionCategory;
    private String questionImage;
    private int questionStartTime;
    private int questionEndTime;
    private int questionTime;
    private String answerOptions;
    private String correctAnswer;
    private int answerPoints;
}
