package com.tordeno.android.golfer.notification.models;

/**
 * The launcher entry of a notification: a LauncherFactory action with its title, subtitle and
 * arguments. Gson reads it from the notification's "launcher" JSON string.
 */
public class NotificationLauncher {
    public String title;
    public String subtitle;
    public String action;
    public String[] args;
}
