package com.braviren.trueyoga.webservice.dto;

/**
 * A push message; APIClient holds one but reads no field of it.
 */
public class MessageDTO {
}
