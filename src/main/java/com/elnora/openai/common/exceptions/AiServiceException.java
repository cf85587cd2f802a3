/*
 * Unchecked exception raised when an AI API call fails or returns an unusable result.
 */
package com.elnora.openai.common.exceptions;

/**
 * @Description Ai 服务调用异常
 */
public class AiServiceException extends RuntimeException {

    public AiServiceException(String message) {
        super(message);
    }
}
