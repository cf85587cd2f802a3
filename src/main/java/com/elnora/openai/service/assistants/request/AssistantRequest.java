package com.elnora.openai.service.assistants.request;

import com.elnora.openai.common.request.OpenApiBaseRequest;

import lombok.Data;

/**
 * Assistant 请求
 */
@Data
public class AssistantRequest extends OpenApiBaseRequest {

    /** Assistant ID，为空时使用全局配置 */
    private String assistantId;

    /** 用户输入 */
    private String prompt;
}
