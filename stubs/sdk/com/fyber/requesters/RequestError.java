// Stand-in for Fyber's RequestError.
package com.fyber.requesters;

public class RequestError {
    public String description;

    public RequestError(String description) {
        this.description = description;
    }
}
