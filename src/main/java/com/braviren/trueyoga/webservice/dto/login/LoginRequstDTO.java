package com.braviren.trueyoga.webservice.dto.login;

/**
 * Body of the push service's customer login.
 */
public class LoginRequstDTO {
    private String barcodeId;

    public void setBarcodeId(String barcodeId) {
        this.barcodeId = barcodeId;
    }
}
