/*
 * Plain holder for one notification row: page id, notification id, text, type, image URL and two
 * integer status flags, each with a getter and setter and no checks. NotificationDisplayFragment
 * reads the page id through getMobilePageId to choose which screen a tapped row opens.
 */
package com.ralvarix.notification;

public class NotificationData {

    private String mobilePageId;
    private String notifyId;
    private String notifyText;
    private String notifyType;
    private String imageUrl;
    /**
     * Both status fields are ints that stay 0 until a setter is called; nothing in this class
     * limits their range.
     */
    private int readStatus;
    private int notifyStatus;

    public String getNotifyText() {
        return notifyText;
    }

    public void setNotifyText(String notifyText) {
        this.notifyText = notifyText;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public String getMobilePageId() {
        return mobilePageId;
    }

    public void setMobilePageId(String mobilePageId) {
        this.mobilePageId = mobilePageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public int getNotifyStatus() {
        return notifyStatus;
    }

    public void setNotifyStatus(int notifyStatus) {
        this.notifyStatus = notifyStatus;
    }
}
