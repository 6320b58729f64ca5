package com.tordeno.android.golfer.clientforms;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The POJO for a client form.
 *
 */
public class ClientForm implements Serializable {
    private static String TAG = "com.tordeno.android.golfer.clientforms.ClientForm";

    public Boolean available;

    @SerializedName("center_form_name")
    public Integer centerFormName;

    @SerializedName("form_config")
    public String config;

    @SerializedName("confirmation_msg")
    public String confirm;

    @SerializedName("form_header")
    public String header;

    @SerializedName("form_name")
    public String name;

    @SerializedName("next_available")
    public String nextAvailable;

    @SerializedName("group_code")
    public String notify;

    @SerializedName("parsed_elements")
    public ArrayList<ClientFormElement> parsedElements;

    public String[] providedValues;

    /**
     * The first part of the form logic. Parse the form config and make the individual form
     * elements available in parsedElements.
     * @return This form object. This is so that methods can be chained.
     */
    public ClientForm parseConfig() {
        ArrayList<ClientFormElement> elements = new ArrayList<ClientFormElement>();

        // The config is a pipe-separated list of element specs. config must not be null, or split
        // throws.
        String configs[] = this.config.split("\\|");
        if (configs != null && configs.length > 0) {
            for (String configString : configs) {
                try {
                    ClientFormElement formElement = new ClientFormElement(configString);
                    elements.add(formElement);
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }
            }
        }

        this.parsedElements = elements;

        return this;
    }

    /**
     * Get the confirmation part of the form.
     * @return The confirmation text.
     */
    public String getConfirm() {
        String actualConfirm = "Your form has been submitted.";
        // A null or empty confirmation message falls back to the default text.
        if (this.confirm != null && this.confirm.length() > 0) {
            actualConfirm = this.confirm;
        }
        return actualConfirm;
    }
}
