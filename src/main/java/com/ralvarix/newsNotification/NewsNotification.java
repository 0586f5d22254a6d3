/*
 * Serializable holder for one news notification: id, text, image URL and an unread flag. The
 * three-argument constructor sets every field but the flag, which starts as false because that is
 * a boolean field's default. The flag changes only through setIsUnread.
 */
package com.ralvarix.newsNotification;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances be written with Java serialization, for example into
 * Intent extras.
 */
public class NewsNotification implements Serializable
{
    private String notifyId;
    private String notifyText;
    private String notifyImage;
    private boolean isUnread;

    public NewsNotification()
    {
        super();
    }

    public NewsNotification(String notifyId, String notifyText , String notifyImage)
    {
        super();
        this.notifyId = notifyId;
        this.notifyText = notifyText;
        this.notifyImage = notifyImage;
    }

    public boolean isUnread()
    {
        return isUnread;
    }

    public void setIsUnread(boolean isUnread)
    {
        this.isUnread = isUnread;
    }

    public String getNotifyText()
    {
        return notifyText;
    }

    public void setNotifyText(String notifyText)
    {
        this.notifyText = notifyText;
    }

    public String getNotifyId()
    {
        return notifyId;
    }

    public void setNotifyId(String notifyId)
    {
        this.notifyId = notifyId;
    }

    public String getNotifyImage()
    {
        return notifyImage;
    }

    public void setNotifyImage(String notifyImage)
    {
        this.notifyImage = notifyImage;
    }
}
