package com.veltanor.module;

/**
 * One request parameter. The one named "url" is the address; the others form the POST body.
 */
public class HttpParam {
    public String name;
    public String value;

    public HttpParam(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
