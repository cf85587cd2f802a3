/*
 * Adds no members of its own and carries only what OpenApiBaseRequest defines.
 */
package com.elnora.openai.service.assistants.request;

import com.elnora.openai.common.request.OpenApiBaseRequest;

public class FineTuningRequest extends OpenApiBaseRequest {


}
