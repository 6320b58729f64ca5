/*
 * Reply to a wait-list signup. Its status string is matched, ignoring case, to decide the confirm
 * screen's outcome.
 */
package com.tordeno.android.golfer.activities;

public class SignupResponse {
	public String status;
}
