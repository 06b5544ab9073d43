package com.baidu.android.pushservice;

/**
 * Stand-in for the Baidu push SDK's notification style (a push service can't be had): keeps the
 * layout, its view ids and the flags, defaults, icons and sound the app sets.
 */
public class CustomPushNotificationBuilder {

    private final int layout, iconId, titleId, textId;
    private int flags, defaults, statusbarIcon, layoutDrawable;
    private String sound;

    public CustomPushNotificationBuilder(int layout, int iconId, int titleId, int textId) {
        this.layout = layout;
        this.iconId = iconId;
        this.titleId = titleId;
        this.textId = textId;
    }

    public void setNotificationFlags(int flags) {
        this.flags = flags;
    }

    public void setNotificationDefaults(int defaults) {
        this.defaults = defaults;
    }

    public void setStatusbarIcon(int icon) {
        this.statusbarIcon = icon;
    }

    public void setLayoutDrawable(int drawable) {
        this.layoutDrawable = drawable;
    }

    public void setNotificationSound(String sound) {
        this.sound = sound;
    }
}
