package com.braviren.trueyoga.webservice.dto;

/**
 * Reply of the push service's customer login: {"result":{"token":"..."}}.
 */
public class ResponseDTO {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
