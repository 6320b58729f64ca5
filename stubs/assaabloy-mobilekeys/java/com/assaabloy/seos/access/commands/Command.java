// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;

/** A command run in a session: the APDU it sends and how its response reads. */
public abstract class Command {
    public abstract ApduCommand toApdu();

    /** The response data as the command's result object; the raw bytes unless a command reads them further. */
    protected Object parseResponse(byte[] data) {
        return data;
    }

    public CommandResult toResult(ApduResult result) {
        if (!StatusWord.SUCCESS.equals(result.statusWord())) {
            return new CommandResult(CommandResult.Status.FAILED, result.statusWord(), null);
        }
        byte[] data = result.getData();
        return new CommandResult(CommandResult.Status.SUCCESS, result.statusWord(), data.length == 0 ? null : parseResponse(data));
    }
}
