/*
 * Plain mutable holder of four texts. Each starts as null and is set one by one, so a reader must
 * expect null for any text not yet filled. It does no translation or checking itself.
 */
package com.galtebex.venueapplibrary.notificationmanager;

/**
 * Texts of the local settings reset notification, in the languages chosen by
 * {@link AppNotificationManager#resetNotificationLanguage(String, String, String)}.
 */
public class NotificationDetails {

    private String notificationTitle;
    private String notificationDescription;
    /**
     * Labels of the two answer buttons, kept apart from the title and the description.
     */
    private String textAcceptBtn;
    private String textDenyBtn;

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public String getNotificationDescription() {
        return notificationDescription;
    }

    public void setNotificationDescription(String notificationDescription) {
        this.notificationDescription = notificationDescription;
    }

    public String getTextAcceptBtn() {
        return textAcceptBtn;
    }

    public void setTextAcceptBtn(String textAcceptBtn) {
        this.textAcceptBtn = textAcceptBtn;
    }

    public String getTextDenyBtn() {
        return textDenyBtn;
    }

    public void setTextDenyBtn(String textDenyBtn) {
        this.textDenyBtn = textDenyBtn;
    }
}
