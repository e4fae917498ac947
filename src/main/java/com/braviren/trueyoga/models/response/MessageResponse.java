/*
 * Plain data holder for an error: a message, a code, a list of messages and a status code, filled
 * through setters.
 */
package com.braviren.trueyoga.models.response;

import java.util.List;

/**
 * An error reply, or the error a failed request is turned into.
 */
public class MessageResponse {
    private String message;
    private String code;
    private List<String> messages;
    /**
     * Stays 0 when it is never set.
     */
    private int statusCode;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
