package com.tordeno.android.golfer.entities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Tells which links in the web view are calendar files (iCalendar, .ics) to add to the calendar
 * rather than to load as a page. Read from the config's "PacesetterWebViewICSConfig":
 * {"urlIndicators": ["regex", ...]}. A link whose path ends in ".ics" always counts; the
 * indicators add links that serve a calendar file under another name. A missing config leaves
 * only the ".ics" rule.
 */
public class ICSConfiguration {

    private final List<Pattern> mUrlIndicators = new ArrayList<>();

    public ICSConfiguration(JSONObject config) {
        if (config == null) {
            return;
        }

        JSONArray indicators = config.optJSONArray("urlIndicators");
        if (indicators == null) {
            return;
        }

        for (int i = 0; i < indicators.length(); i++) {
            String indicator = indicators.optString(i, "");
            if (indicator.length() > 0) {
                mUrlIndicators.add(Pattern.compile(indicator, Pattern.CASE_INSENSITIVE));
            }
        }
    }

    public boolean isURLAnICSFile(String url) {
        if (url == null) {
            return false;
        }

        String path = url.split("[?#]")[0];
        if (path.toLowerCase().endsWith(".ics")) {
            return true;
        }

        for (Pattern indicator : mUrlIndicators) {
            if (indicator.matcher(url).find()) {
                return true;
            }
        }

        return false;
    }
}
