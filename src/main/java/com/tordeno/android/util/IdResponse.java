package com.tordeno.android.util;

/** The server's answer to a create call: the new record's id. */
public class IdResponse {
    public int id;
}
