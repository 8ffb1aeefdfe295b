/*
 * Unchecked exception that Spring maps to HTTP 500 Internal Server Error through its
 * ResponseStatus when it escapes a web handler.
 */
package com.welvaren.service.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
public class InternalServerErrorException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InternalServerErrorException(String message) {
        super(message);
    }
}
