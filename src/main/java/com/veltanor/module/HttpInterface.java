package com.veltanor.module;

public interface HttpInterface {
    /** Called on the main thread with the reply body, or "" when the request failed. */
    void onResult(String result);
}
