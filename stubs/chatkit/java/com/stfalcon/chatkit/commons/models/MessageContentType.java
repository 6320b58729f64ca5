/*
 * Stand-in for the chat UI library's content types (com.stfalcon chatkit), written here because
 * that library is not served. Only the members the app calls.
 */
package com.stfalcon.chatkit.commons.models;

public interface MessageContentType extends IMessage {

    /** A message that shows a picture: the image holders take it when getImageUrl() is not null. */
    interface Image extends IMessage {
        String getImageUrl();
    }
}
