package com.bralevio.core.message;

import com.google.gson.JsonElement;

/**
 * Handles the messages of one type that arrive on any connection (on the connection's worker
 * thread, one message after another).
 */
public interface MessageHandler {

    /**
     * @param con the connection the message came on.
     * @param body the body of the message (may be null).
     * @return the body of the reply (for a request; null for an empty reply).
     * @throws Exception the request is refused; the message of the exception is sent back.
     */
    Object handle(MessageConnection con, JsonElement body) throws Exception;
}
