/*
 * Holds a JSON response for Gson, whose client_form_response_id key fills the id field.
 */
package com.tordeno.android.util;

import com.google.gson.annotations.SerializedName;

import java.net.URL;

public class ApiResponse {
    public String status;
    public String action;
    public String message;
    public Boolean success;
    public URL url;
    @SerializedName("client_form_response_id")
    public Integer id;
}
