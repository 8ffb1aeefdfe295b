/*
 * Unchecked exception that Spring maps to HTTP 409 Conflict through its ResponseStatus when it
 * escapes a web handler.
 */
package com.welvaren.service.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.CONFLICT)
public class ConflictingRequestException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConflictingRequestException(String message) {
        super(message);
    }
}
