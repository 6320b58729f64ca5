/*
 * Drives recurring in-app prompts: configure turns pipe-separated definitions from ApplicationPS
 * into records in AnnoyatronStore, appLaunch counts each visible active record down by one, and
 * annoy shows any record whose count has reached zero and restarts its count. Records are keyed by
 * code and persist between runs, so a record exists for the other two methods only after configure
 * has registered it.
 */
package com.tordeno.android.golfer.prompts;

import android.content.Context;

import com.tordeno.android.golfer.GolferMainActivity;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.LauncherFactory;

public class AnnoyatronManager {

    /**
     * Expects code|group|title|message|ok|ignore|interval with an optional eighth minutes field;
     * "c|g|T|M|OK|Later|3|10" gives alertInterval 3 and ignoreDuration 600. Fewer than seven parts
     * is skipped, and split drops trailing empty fields, so "c|g|T|M|OK|Later|" also counts as too
     * short; a non-numeric interval throws NumberFormatException.
     */
    private static void register(String definition) {
        String[] parts = definition.split("\\|");
        if (parts.length < 7)
            return;

        String code = parts[0];
        String groupString = parts[1];
        String titleText = parts[2];
        String messageText = parts[3];
        String okText = parts[4];
        String ignoreText = parts[5];
        int alertInterval = Integer.parseInt(parts[6]);
        long ignoreDuration = (long)0;
        
        if(parts.length > 7)
            ignoreDuration = Long.parseLong(parts[7]) * (long)60;
        
        Annoyatron record = new Annoyatron();
        record.code = code;
        record.groupString = groupString;
        record.titleText = titleText;
        record.messageText = messageText;
        record.okText = okText;
        record.ignoreText = ignoreText;
        record.alertInterval = alertInterval;
        // Starting at zero lets the next annoy call show a newly registered active prompt at once.
        record.activationsUntilNextAlert = 0;
        record.ignoreDuration = ignoreDuration;
        
        // An existing record with the same code is kept, so its stored counter and texts survive
        // later configure calls.
        Annoyatron existing = AnnoyatronStore.fetch(code);
        if(existing == null)
            AnnoyatronStore.save(record);
    }
	
    public static void configure(Context context) {
        ApplicationPS ps = ApplicationPS.getInstance();
        String[] definitions = ps.getStringArray("annoyatrons", 0);
        if(definitions != null)
            for(String definition : definitions)
                AnnoyatronManager.register(definition);
    }

    public static void appLaunch(Context context) {
        for(String code:AnnoyatronStore.getKeys()) {
            Annoyatron record = AnnoyatronStore.fetch(code);
            if (Common.hasViewPermission(context, record.groupString) && record.isActive()
                    && record.activationsUntilNextAlert > 0)
                record.activationsUntilNextAlert--;
            AnnoyatronStore.save(record);
        }
    }

    public static void annoy(Context context) {
        for(String code:AnnoyatronStore.getKeys()) {
            Annoyatron record = AnnoyatronStore.fetch(code);
            if(!Common.hasViewPermission(context, record.groupString))
                continue;
            // Resetting to alertInterval before showing means, with interval 3, the count must run
            // 3, 2, 1, 0 over three appLaunch calls before the prompt shows again.
            if (record.activationsUntilNextAlert == 0 && record.isActive()) {
                record.activationsUntilNextAlert = record.alertInterval;
                AnnoyatronStore.save(record);

                GolferMainActivity.annoying = true;
                LauncherFactory.CreateLauncher(context, null, false, record.titleText, "", "promptannoyatron", new String[]{record.code}).run();
            }
        }
    }
}
