/*
 * A Spring component with the same injected beans as MyOpenAIClient. It forwards chat, image
 * creation and assistant requests unchanged to those services and returns their string results,
 * but it offers no image-generation or image-input Responses methods.
 */
package com.elnora.openai.client;

import cn.hutool.json.JSONUtil;

import com.elnora.openai.common.config.ApiConfig;
import com.elnora.openai.service.assistants.AssistantService;
import com.elnora.openai.service.assistants.request.AssistantRequest;
import com.elnora.openai.service.images.ImagesService;
import com.elnora.openai.service.images.request.ImagesRequest;
import com.elnora.openai.service.responses.ResponsesService;
import com.elnora.openai.service.responses.request.ResponsesApiRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 用户Client
 */
@Component
public class WjsAIClient {

    private static final Logger log = LoggerFactory.getLogger(WjsAIClient.class);

    @Autowired
    private ApiConfig apiConfig;

    @Autowired
    private ResponsesService responsesService;

    @Autowired
    private AssistantService assistantService;

    @Autowired
    private ImagesService imagesService;

    /**
     * Serialises the same singleton ApiConfig bean that MyOpenAIClient returns.
     */
    public String queryApiConfig() {
        return JSONUtil.toJsonStr(apiConfig);
    }

    /**
     * Responses 模型
     */
    public String chatModelResponses(ResponsesApiRequest request) {
        // Delegates to ResponsesService.chat, exactly as MyOpenAIClient.chatResponses does.
        return responsesService.chat(request);
    }

    public String createImage(ImagesRequest request) {
        return imagesService.createImage(request);
    }


    /**
     * 处理助手相关业务
     */
    public String handleAssistantSingleChat(AssistantRequest request) {
        return assistantService.singleChat(request);
    }

}
