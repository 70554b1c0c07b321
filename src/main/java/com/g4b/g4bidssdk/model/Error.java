package com.g4b.g4bidssdk.model;

/**
 * An SDK failure handed to the public callbacks: a code and a readable description.
 */
public class Error {
    private String code;
    private String description;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
