/*
 * Describes an image question. The caller sets text and imageUrl, and the nested DTOs model the
 * input array sent to the Responses API: a user entry whose content lists text, then image.
 */
package com.elnora.openai.service.responses.request;

import com.elnora.openai.common.request.OpenApiBaseRequest;

import java.util.List;

import lombok.Data;

/**
 * ResponsesApi 图片输入识别请求
 */
@Data
public class ResponsesImageInputApiRequest extends OpenApiBaseRequest {

    /** 问题文本 */
    private String text;

    /** 图片URL */
    private String imageUrl;

    /**
     * 请求体
     */
    private RequestBodyDTO requestBodyDTO;

    /**
     * The body sent over HTTP, built from text and imageUrl.
     */
    @Data
    public static class RequestBodyDTO {

        /** 模型 */
        private String model;

        /** 输入列表 */
        private List<Input> input;
    }

    @Data
    public static class Input {

        /** 角色 */
        private String role;

        /** 内容列表 */
        private List<Content> content;
    }

    /**
     * image_url keeps its snake-case name so it serializes as that exact JSON key.
     */
    @Data
    public static class Content {

        /** 内容类型 input_text / input_image */
        private String type;

        /** 文本 */
        private String text;

        /** 图片URL */
        private String image_url;
    }
}
