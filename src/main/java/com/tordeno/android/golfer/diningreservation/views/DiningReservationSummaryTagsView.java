/*
 * Builds a header and a horizontal RecyclerView of tags from a layout inflated into itself, and
 * feeds the tag list to a DiningReservationSummaryTagsAdapter. The constructor sets the first
 * tags. updateTags later hands new tags to the same adapter and works out the visibility again.
 */
package com.tordeno.android.golfer.diningreservation.views;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.diningreservation.adapters.DiningReservationSummaryTagsAdapter;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;

import java.util.ArrayList;

/**
 * A group of tags under an optional header, shown as a horizontal row of labels. The group hides
 * itself while it has no tags.
 */
public class DiningReservationSummaryTagsView extends LinearLayout {

    private DiningReservationSummaryTagsAdapter mAdapter;

    public DiningReservationSummaryTagsView(Context context, String header, ArrayList<String> tags) {
        super(context);
        setOrientation(VERTICAL);
        // Inflates into this view, so the findViewById calls below look up children of this group.
        inflate(context, R.layout.dining_reservation_summary_tags_view, this);

        CustomTextView headerTextView = findViewById(R.id.dr_summary_tags_header);
        headerTextView.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, 14);
        if (Common.isStringValid(header)) {
            headerTextView.setText(header);
        } else {
            headerTextView.setVisibility(GONE);
        }

        RecyclerView recyclerView = findViewById(R.id.dr_summary_tags_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // A null list becomes an empty one so the adapter always gets a list, while the visibility
        // check below still treats null as no tags.
        mAdapter = new DiningReservationSummaryTagsAdapter(context, tags != null ? tags : new ArrayList<>());
        recyclerView.setAdapter(mAdapter);

        setVisibility(tags != null && tags.size() > 0 ? VISIBLE : GONE);
    }

    /**
     * Unlike the constructor, this expects a non-null list, since tags.size() is read directly.
     */
    public void updateTags(ArrayList<String> tags) {
        mAdapter.refresh(tags);
        setVisibility(tags.size() > 0 ? VISIBLE : GONE);
    }
}
