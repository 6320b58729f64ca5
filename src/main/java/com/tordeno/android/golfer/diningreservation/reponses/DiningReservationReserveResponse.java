/*
 * Holds the result of a booking call, filled by Gson, and turns its error text into a message for
 * the user.
 */
package com.tordeno.android.golfer.diningreservation.reponses;

import com.google.gson.annotations.SerializedName;
import com.tordeno.android.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class DiningReservationReserveResponse {

    @SerializedName("clientId")
    public String clientId;

    @SerializedName("id")
    public String reserveId;

    @SerializedName("success")
    public boolean success;

    @SerializedName("errorMessage")
    public String errorMessage;

    @SerializedName("clientReferenceCode")
    public String clientReferenceCode;


    @SerializedName("reservationReferenceCode")
    public String reservationReferenceCode;

    /**
     * Expects errorMessage to be a JSON object whose "response" value is itself a JSON string with
     * a "msg" key. For {"response":"{\"msg\":\"Slot taken\"}"} it returns "Slot taken". If any
     * step fails to parse, the stack trace is printed and an empty string is returned.
     */
    public String parsedErrorMessage(){

        String customErrorMessage = "";

        if(Common.isStringValid(errorMessage)){

            JSONObject reader = null;
            try {

                reader = new JSONObject(this.errorMessage);
                reader = new JSONObject(reader.getString("response"));
                customErrorMessage = reader.getString("msg");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            // Reached when Common.isStringValid rejects errorMessage, so the user still sees a
            // generic message.
            return "Sorry, something went wrong.";
        }

        return customErrorMessage;
    }

    /**
     * Unlike parsedErrorMessage, this returns the stored text unparsed, JSON included.
     */
    public String getErrorMessage(){


        if(Common.isStringValid(errorMessage)){
            return errorMessage;
        } else {
            return "Sorry, something went wrong.";
        }
    }

}
