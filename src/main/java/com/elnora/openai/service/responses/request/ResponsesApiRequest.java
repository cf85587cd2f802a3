/*
 * Describes a Responses API call: the inherited audit fields plus a body DTO with model, input,
 * instructions and an optional tools list.
 */
package com.elnora.openai.service.responses.request;

import com.elnora.openai.common.request.OpenApiBaseRequest;

import java.util.List;

import lombok.Data;

/**
 * ResponsesApi 请求
 */
@Data
public class ResponsesApiRequest extends OpenApiBaseRequest {

    /**
     * 请求体
     */
    private RequestBodyDTO requestBodyDTO;

    /**
     * Serialized as the request JSON, field name for key.
     */
    @Data
    public static class RequestBodyDTO {

        /** 模型 */
        private String model;

        /** 输入内容 */
        private String input;

        /** 系统指令 */
        private String instructions;

        /** 工具列表 */
        private List<Tool> tools;
    }

    /**
     * One tool entry; only its type is carried.
     */
    @Data
    public static class Tool {

        /** 工具类型 */
        private String type;
    }
}
