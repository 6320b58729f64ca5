package com.tordeno.android.golfer.activities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The spots of a session's reservation resource (a bay, a court, a seat), as a grid of cells from
 * golfers/{id}/activities/{aid}/sessions/{sid}/reservationresourcedetails. A cell already booked
 * by anyone is not available.
 */
public class SpotPickerData {
    @SerializedName("resource_name")
    public String resourceName;

    @SerializedName("row_count")
    public int rowCount;

    @SerializedName("col_count")
    public int colCount;

    public List<Cell> cells;

    public static class Cell {
        @SerializedName("row_index")
        public int rowIndex;

        @SerializedName("col_index")
        public int colIndex;

        @SerializedName("cell_identifier")
        public String cellIdentifier;

        @SerializedName("available")
        public boolean available;
    }
}
