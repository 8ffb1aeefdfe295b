/*
 * Unchecked exception that Spring maps to HTTP 403 Forbidden through its ResponseStatus; it can be
 * thrown with or without a message.
 */
package com.welvaren.service.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.FORBIDDEN)
public class NotPermittedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NotPermittedException() {
    }

    public NotPermittedException(String message) {
        super(message);
    }
}
