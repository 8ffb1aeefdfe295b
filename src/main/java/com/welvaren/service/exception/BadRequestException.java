/*
 * Unchecked exception for invalid input. Through its ResponseStatus, Spring answers HTTP 400 Bad
 * Request when one escapes a web handler, with or without a cause attached.
 */
package com.welvaren.service.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
public class BadRequestException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BadRequestException(String message) {
        super(message);
    }

    public BadRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
