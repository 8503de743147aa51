package com.galtebex.venueapplibrary.notificationmanager;

/**
 * {@code NotificationRequest} is a pojo to hold a notification request
 */
public class NotificationRequest {

    private int notificationType;
    private String notificationMethod;
    private Object[] parameters;

    public int getNotificationType() {
        return notificationType;
    }

    public String getNotificationMethod() {
        return notificationMethod;
    }

    public Object[] getParameters() {
        return parameters;
    }

    /**
     * Constructor
     * @param notificationType notification type
     * @param notificationMethod notification method
     * @param parameters parameters for notification
     */
    public NotificationRequest(int notificationType, String notificationMethod, Object... parameters) {
        // The type and method are stored as given, without checks.
        this.notificationType = notificationType;
        this.notificationMethod = notificationMethod;
        // The array is copied, so later writes to the caller's array do not reach this request. An
        // explicit null leaves parameters null; no arguments gives an empty array.
        if (parameters != null) {
            this.parameters = new Object[parameters.length];
            for (int index=0; index<parameters.length; index++)
                this.parameters[index] = parameters[index];
        }
    }
}
