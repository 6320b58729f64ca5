/*
 * Signup details that reach the wait-list confirm screen as JSON. rowIndex and colIndex are boxed
 * Integers so they stay null when absent, while a missing party_size leaves 0, which that screen
 * raises to 1.
 */
package com.tordeno.android.golfer.activities;

import com.google.gson.annotations.SerializedName;

public class SessionSignup {
	@SerializedName("client_activity_id")
	public int activityId;

	@SerializedName("client_activity_session_id")
	public int activitySessionId;

	@SerializedName("row_index")
	public Integer rowIndex;

	@SerializedName("col_index")
	public Integer colIndex;

	@SerializedName("party_size")
	public int partySize;

	@SerializedName("cell_identifier")
	public String cellIdentifier;

	@SerializedName("form_response_id")
	public int formResponseId;
}
