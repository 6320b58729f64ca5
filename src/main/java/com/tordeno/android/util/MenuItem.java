/*
 * Wraps an ExecutableAction as a JSON object holding its title, subtitle, action and args, and
 * keeps the action itself alongside. The getters read those fields back out of the JSON.
 * stripAttributes gives the display text, while getLaunchRequirements reads the [r:...] tags from
 * the raw title. The constructor is private, so CreateFromExecutableAction is the only way to
 * build one.
 */
package com.tordeno.android.util;

import com.tordeno.android.golfer.entities.ExecutableAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One entry of the home screen or the side menu. Its title may carry attribute tags in square
 * brackets: [v:groups] and [a:epoch] / [d:epoch] (see Common.hasViewPermission and
 * isMenuItemActive), and [r:push] / [r:location] / [r:push,location] for what the member must allow
 * before the action launches. The tags never show: stripAttributes removes them.
 */
public class MenuItem {

    public enum LaunchRequirements {
        PushNotifications,
        LocationServices
    }

    /**
     * Matches a lowercase letter, a colon and text up to the first closing bracket. For example,
     * "[v:pro] Tee Times [r:push]" becomes " Tee Times ", which trim turns into "Tee Times". An
     * unclosed "[v:x" is left in the text.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("\\[[a-z]:[^\\]]*\\]");
    /**
     * Captures only the text inside an r tag, which getLaunchRequirements splits on commas.
     */
    private static final Pattern REQUIREMENT = Pattern.compile("\\[r:([^\\]]*)\\]");

    private final JSONObject json;
    private final ExecutableAction action;

    private MenuItem(JSONObject json, ExecutableAction action) {
        this.json = json;
        this.action = action;
    }

    public static String stripAttributes(String title) {
        return title == null ? null : ATTRIBUTE.matcher(title).replaceAll("").trim();
    }

    public static MenuItem CreateFromExecutableAction(ExecutableAction action) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("title", action.getTitle());
        json.put("subtitle", action.getSubtitle());
        json.put("action", action.getAction());
        // A null args list becomes an empty array. Null title, subtitle or action values are not
        // stored, because org.json's put removes the key when given null.
        json.put("args", new JSONArray(action.getArgs() != null ? action.getArgs() : new java.util.ArrayList<String>()));
        return new MenuItem(json, action);
    }

    public ExecutableAction getExecutableAction() {
        return action;
    }

    public String getTitle() {
        // The null fallback applies when the key is absent, so a null title from the action comes
        // back as null here.
        return json.optString("title", null);
    }

    public String getSubtitle() {
        return json.optString("subtitle", null);
    }

    public String getAction() {
        return json.optString("action", null);
    }

    public String[] getArgs() {
        JSONArray args = json.optJSONArray("args");
        // A missing array gives a length of zero, so the result is an empty array, never null.
        String[] out = new String[args == null ? 0 : args.length()];
        for (int i = 0; i < out.length; i++) out[i] = args.optString(i);
        return out;
    }

    /**
     * Tags combine, so "[r:push][r:location]" and "[r:push, Location]" both give both values.
     * Unknown names such as "camera" are ignored, and a repeated name adds nothing to the set.
     */
    public EnumSet<LaunchRequirements> getLaunchRequirements() {
        EnumSet<LaunchRequirements> requirements = EnumSet.noneOf(LaunchRequirements.class);
        String title = getTitle();
        if (title == null) return requirements;
        Matcher m = REQUIREMENT.matcher(title);
        while (m.find()) {
            for (String r : m.group(1).split(",")) {
                r = r.trim();
                if (r.equalsIgnoreCase("push")) requirements.add(LaunchRequirements.PushNotifications);
                if (r.equalsIgnoreCase("location")) requirements.add(LaunchRequirements.LocationServices);
            }
        }
        return requirements;
    }
}
