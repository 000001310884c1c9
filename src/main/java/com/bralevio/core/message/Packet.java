package com.bralevio.core.message;

import com.google.gson.JsonElement;

/**
 * One message on a connection (one JSON object per line). A request has an id, its reply names
 * that id in replyTo; a notification has neither.
 */
class Packet {

    String type = null;
    long id = 0;
    long replyTo = 0;
    /** Set in a reply when the request was refused. */
    String error = null;
    JsonElement body = null;

    Packet() {
    }

    Packet(String type, long id, long replyTo, JsonElement body) {
        this.type = type;
        this.id = id;
        this.replyTo = replyTo;
        this.body = body;
    }
}
