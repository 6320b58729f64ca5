/*
 * Stand-in for the chat UI library's user type (com.stfalcon chatkit), written here because that
 * library is not served. Only the members the app calls.
 */
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
