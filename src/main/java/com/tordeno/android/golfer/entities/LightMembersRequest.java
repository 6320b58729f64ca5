/*
 * Builds the query map for a paged member lookup, either by search text and group or by an
 * explicit list of golfer ids. queryParameters always sends page, pageSize, requireInDirectory and
 * excludeGolfer, and adds the other keys only when they hold usable values. The setters reset
 * paging so a changed filter starts again from page 1.
 */
package com.tordeno.android.golfer.entities;

import com.tordeno.android.util.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LightMembersRequest {
    private static final Integer PAGE_SIZE = 100;

    public Integer page = 1;
    public Integer pageSize = PAGE_SIZE;

    private String searchQuery;
    private ArrayList<Integer> overrideGolferIds;

    public Integer groupId;

    public boolean requireInDirectory = true;

    public boolean includeCurrentGolfer = false;

    public LightMembersRequest() {
    }

    public LightMembersRequest(String searchQuery, Integer groupId) {
        this.searchQuery = searchQuery;
        this.groupId = groupId;
    }

    public LightMembersRequest(ArrayList<Integer> overrideGolferIds) {
        this.overrideGolferIds = overrideGolferIds;
    }

    /**
     * The golfer ids are joined with commas and no trailing separator: [4, 9, 12] becomes
     * "4,9,12". excludeGolfer is the inverse of includeCurrentGolfer, so the default false sends
     * "true".
     */
    public Map<String, String> queryParameters() {
        Map<String, String> q = new HashMap<String, String>();
        q.put("page", page.toString());
        q.put("pageSize", pageSize.toString());

        if (Common.isStringValid(searchQuery)) {
            q.put("searchQuery", searchQuery);
        }

        // Only positive group ids are sent, so a null or 0 group leaves the key out of the map.
        if (groupId != null && groupId > 0) {
            q.put("groupId", String.valueOf(groupId));
        }

        if (overrideGolferIds != null && overrideGolferIds.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < overrideGolferIds.size(); i++) {
                builder.append(overrideGolferIds.get(i).toString());

                if (i != overrideGolferIds.size() - 1) {
                    builder.append(",");
                }
            }

            q.put("golferIds", builder.toString());
        }

        q.put("requireInDirectory", Boolean.toString(requireInDirectory));
        q.put("excludeGolfer", Boolean.toString(!includeCurrentGolfer));

        return q;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
        // The page resets to 1 because results from the old query's later pages would not match
        // the new query.
        page = 1;
    }

    /**
     * Switches the request to id lookup. pageSize becomes the id count, so three ids give pageSize
     * 3 and all of them come back on page 1. The group is set to 0 so it is omitted, and the
     * directory requirement is dropped.
     */
    public void setOverrideGolferIds(ArrayList<Integer> overrideGolferIds) {
        this.overrideGolferIds = overrideGolferIds;
        page = 1;
        pageSize = (overrideGolferIds != null && overrideGolferIds.size() > 0 ? overrideGolferIds.size() : PAGE_SIZE);
        searchQuery = "";
        groupId = 0;
        requireInDirectory = false;
    }
}
