/*
 * Unchecked exception that Spring maps to HTTP 404 Not Found through its ResponseStatus; it can be
 * thrown with or without a message.
 */
package com.welvaren.service.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.NOT_FOUND)
public class NotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NotFoundException() {
    }

    public NotFoundException(String message) {
        super(message);
    }
}
