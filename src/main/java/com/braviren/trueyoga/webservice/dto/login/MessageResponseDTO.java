package com.braviren.trueyoga.webservice.dto.login;

/**
 * Reply of the push service's message poll: the pending messages, oldest first.
 */
public class MessageResponseDTO {
    private String[] result;

    public String[] getResult() {
        return result;
    }
}
