/*
 * Stand-in for the chat UI library's message type (com.stfalcon chatkit), written here because
 * that library is not served. Only the members the app calls.
 */
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
