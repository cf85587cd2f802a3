/*
 * Contract for persisting one OpenAILog entry on each saveLog call.
 */
package com.elnora.openai.service.base;

import com.elnora.openai.domain.OpenAILog;

public interface OpenAiLogService {

    void saveLog(OpenAILog log);

}
