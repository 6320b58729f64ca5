/*
 * Maps the type tokens used in form config strings to element kinds, with a reverse lookup from
 * token to constant.
 */
package com.tordeno.android.golfer.clientforms;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The list of available form elements.
 *
 */
public enum ClientFormElementType implements Serializable {
    UNKNOWN("unknown"),
    DETAIL("detail"),
    EDIT_TEXT_SHORT("textbox"),
    EDIT_TEXT_LONG("textarea"),
    PICKER("picker"),
    DATE_PICKER("datepicker"),
    /**
     * The time picker's token is "timepicker2", so a config using "timepicker" does not match it.
     */
    TIME_PICKER("timepicker2"),
    PHOTO("photo"),
    MEMBERS("members");

    private String stringValue;
    private ClientFormElementType(String toString){
        stringValue = toString;
    }

    @Override
    public String toString(){
        return stringValue;
    }

    /**
     * Filled once from each constant's toString; get is case-sensitive and returns null, not
     * UNKNOWN, for a token it does not know.
     */
    private static final Map<String, ClientFormElementType> lookup = new HashMap<String, ClientFormElementType>();

    static {
        for (ClientFormElementType elementType: ClientFormElementType.values()) {
            lookup.put(elementType.toString(), elementType);
        }
    }

    public static ClientFormElementType get(String value) {
        return lookup.get(value);
    }
}
