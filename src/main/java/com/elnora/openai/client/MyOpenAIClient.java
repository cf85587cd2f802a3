/*
 * A Spring component that gives callers one object for the Responses, Images and Assistant
 * features. Each public method passes its request unchanged to the matching injected service and
 * returns that service's string result, with no checks or logging of its own. queryApiConfig is
 * the only method that uses the configuration directly: it serialises the bound ApiConfig bean to
 * JSON with Hutool.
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
import com.elnora.openai.service.responses.request.ResponsesImageInputApiRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 用户Client
 */
@Component
public class MyOpenAIClient {

    private static final Logger log = LoggerFactory.getLogger(MyOpenAIClient.class);

    @Autowired
    private ApiConfig apiConfig;

    @Autowired
    private ResponsesService responsesService;

    @Autowired
    private AssistantService assistantService;

    @Autowired
    private ImagesService imagesService;

    public String queryApiConfig() {
        return JSONUtil.toJsonStr(apiConfig);
    }

    /**
     * Responses API
     */
    public String chatResponses(ResponsesApiRequest request) {
        return responsesService.chat(request);
    }

    public String imageGenerationResponses(ResponsesApiRequest request) {
        return responsesService.imageGeneration(request);
    }

    /**
     * Takes ResponsesImageInputApiRequest rather than the plain ResponsesApiRequest used by the
     * two methods above.
     */
    public String imageInputResponses(ResponsesImageInputApiRequest request) {
        return responsesService.imageInputResponses(request);
    }

    /**
     * Images API
     */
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
