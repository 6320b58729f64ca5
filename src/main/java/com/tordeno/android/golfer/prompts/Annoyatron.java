package com.tordeno.android.golfer.prompts;

/**
 * One repeating nag (see AnnoyatronManager): shown every alertInterval launches to the members its
 * groupString lets see it, until ignored; "ignore" keeps it quiet for ignoreDuration seconds.
 */
public class Annoyatron {
    public String code;
    public String groupString;
    public String titleText;
    public String messageText;
    public String okText;
    public String ignoreText;
    public int alertInterval;
    public int activationsUntilNextAlert;
    /** Seconds. */
    public long ignoreDuration;
    /** Epoch seconds before which the nag stays quiet. */
    public long ignoredUntil;

    public boolean isActive() {
        return System.currentTimeMillis() / 1000 >= ignoredUntil;
    }

    public void ignore() {
        ignoredUntil = System.currentTimeMillis() / 1000 + ignoreDuration;
    }
}
