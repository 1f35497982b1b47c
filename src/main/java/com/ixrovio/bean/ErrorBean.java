/*
 * Holds one error message string in its Error field.
 */
package com.ixrovio.bean;

public class ErrorBean {
    private String Error;

    public String getError() {
        return Error;
    }

    public void setError(String error) {
        Error = error;
    }
}
