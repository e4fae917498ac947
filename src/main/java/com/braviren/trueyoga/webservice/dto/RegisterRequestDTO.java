package com.braviren.trueyoga.webservice.dto;

/**
 * Body of the push service's device registration.
 */
public class RegisterRequestDTO {
    private String token;
    private String type;

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(String type) {
        this.type = type;
    }
}
