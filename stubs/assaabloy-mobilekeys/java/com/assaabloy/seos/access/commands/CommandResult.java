// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.StatusWord;

/** The outcome of a command on the secure element: status, status word and the data read. */
public class CommandResult {
    public enum Status {
        SUCCESS,
        FAILED
    }

    private final Status status;
    private final StatusWord statusWord;
    private final Object responseData;

    public CommandResult(Status status, StatusWord statusWord, Object responseData) {
        this.status = status;
        this.statusWord = statusWord;
        this.responseData = responseData;
    }

    public Status status() {
        return status;
    }

    public StatusWord statusWord() {
        return statusWord;
    }

    public boolean hasResponseData() {
        return responseData != null;
    }

    public Object responseData() {
        return responseData;
    }
}
