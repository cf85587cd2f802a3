/*
 * Prepares Responses API requests, hands them to ResponsesAdapter, and accepts a reply only when
 * its top-level status is "completed". Each method takes or creates the body, and applies the
 * configured model and authorization when ApiConfig.validate passes. It then sets the module name,
 * calls the adapter, and returns the body unchanged on success or throws AiServiceException with
 * status and body. The image-input method also builds the input list itself from the request's
 * text and imageUrl.
 */
package com.elnora.openai.service.responses;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpResponse;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.elnora.openai.common.config.ApiConfig;
import com.elnora.openai.common.exceptions.AiServiceException;
import com.elnora.openai.service.responses.request.ResponsesApiRequest;
import com.elnora.openai.service.responses.request.ResponsesImageInputApiRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ResponsesService {

    @Autowired
    ApiConfig apiConfig;

    @Autowired
    public ResponsesAdapter responsesAdapter;


    public String chat(ResponsesApiRequest request) {

        ResponsesApiRequest.RequestBodyDTO requestBody = request.getRequestBodyDTO();
        // A missing body is replaced by an empty one, so a request without a body is still sent,
        // carrying at least the model.
        if (ObjectUtil.isEmpty(requestBody)) {
            requestBody = new ResponsesApiRequest.RequestBodyDTO();
        }
        // When validation fails, neither model nor authorization is set here, so the call goes out
        // with whatever the caller left on the request.
        if (ApiConfig.validate(apiConfig)) {
            // 设置默认参数
            requestBody.setModel(apiConfig.responsesModel);
            request.setModel(apiConfig.responsesModel);
            // Whenever validation passes, the configured model replaces any model the caller
            // chose; an apiKey on the request wins over the configured authorization and gets the
            // "Bearer " prefix.
            request.setAuthorization(ObjectUtil.isNotEmpty(request.getApiKey()) ? "Bearer " + request.getApiKey() : apiConfig.authorization);
        }
        request.setRequestBodyDTO(requestBody);
        request.setModuleName("responses");
        HttpResponse httpResponse = responsesAdapter.chat(request);
        JSONObject responseJson = JSONUtil.parseObj(httpResponse.body());
        // getByPath yields null when status is absent, which falls to the exception branch; a
        // non-string status would make the cast throw ClassCastException.
        String status = (String) JSONUtil.getByPath(responseJson, "status");
        // For example, a status of "incomplete" or "failed" throws, with the whole reply body in
        // the message.
        if (ObjectUtil.isNotEmpty(status) && status.equals("completed")){
            return httpResponse.body();
        }else{
            throw new AiServiceException(StrUtil.format("ResponsesApi接口返回未成功, status: {}, response: {}", status, httpResponse.body()));
        }
    }

    public String imageGeneration(ResponsesApiRequest request) {
        ResponsesApiRequest.RequestBodyDTO requestBody = request.getRequestBodyDTO();
        // Unlike chat, a missing body is rejected, because the adapter overwrites the first tool's
        // type and needs at least one tool.
        if (ObjectUtil.isEmpty(requestBody) || ObjectUtil.isEmpty(requestBody.getTools())) {
            throw new AiServiceException("ResponsesApi请求体不能为空或工具列表不能为空");
        }
        if (ApiConfig.validate(apiConfig)) {
            // 设置默认参数
            requestBody.setModel(apiConfig.responsesModel);
            request.setModel(apiConfig.responsesModel);
            request.setAuthorization(ObjectUtil.isNotEmpty(request.getApiKey()) ? "Bearer " + request.getApiKey() : apiConfig.authorization);
        }

        request.setRequestBodyDTO(requestBody);
        // Set before the adapter call, so the logged request already carries it.
        request.setModuleName("responses_image");
        HttpResponse httpResponse = responsesAdapter.imageGeneration(request);
        JSONObject responseJson = JSONUtil.parseObj(httpResponse.body());
        String status = (String) JSONUtil.getByPath(responseJson, "status");
        if (ObjectUtil.isNotEmpty(status) && status.equals("completed")){
            return httpResponse.body();
        }else{
            throw new AiServiceException(StrUtil.format("ResponsesApi接口返回未成功, status: {}, response: {}", status, httpResponse.body()));
        }
    }


    /**
     * 图片输入识别问答
     */
    public String imageInputResponses(ResponsesImageInputApiRequest request) {
        // Any input already on the body is replaced below by one user message built from the
        // request's text and imageUrl.
        ResponsesImageInputApiRequest.RequestBodyDTO requestBody = request.getRequestBodyDTO();
        if (ObjectUtil.isEmpty(requestBody)) {
            requestBody = new ResponsesImageInputApiRequest.RequestBodyDTO();
        }
        if (ApiConfig.validate(apiConfig)) {
            // 设置默认参数
            requestBody.setModel(apiConfig.responsesModel);
            request.setModel(apiConfig.responsesModel);
            request.setAuthorization(ObjectUtil.isNotEmpty(request.getApiKey()) ? "Bearer " + request.getApiKey() : apiConfig.authorization);
        }

        ResponsesImageInputApiRequest.Input input = new ResponsesImageInputApiRequest.Input();
        input.setRole("user");

        // The text part comes first and the image part second; both are added even when text or
        // imageUrl is empty.
        List<ResponsesImageInputApiRequest.Content> contents = new ArrayList<>();
        ResponsesImageInputApiRequest.Content textContent = new ResponsesImageInputApiRequest.Content();
        textContent.setType("input_text");
        textContent.setText(request.getText());
        contents.add(textContent);
        ResponsesImageInputApiRequest.Content imageContent = new ResponsesImageInputApiRequest.Content();
        imageContent.setType("input_image");
        imageContent.setImage_url(request.getImageUrl());
        contents.add(imageContent);
        input.setContent(contents);

        // singletonList gives an immutable one-element list that replaces anything the caller set.
        requestBody.setInput(Collections.singletonList(input));
        request.setRequestBodyDTO(requestBody);
        request.setModuleName("responses_image_input");

        HttpResponse httpResponse = responsesAdapter.imageInput(request);
        JSONObject responseJson = JSONUtil.parseObj(httpResponse.body());
        String status = (String) JSONUtil.getByPath(responseJson, "status");
        // Same acceptance rule as chat: only "completed" returns the raw body, and any other
        // status, including a missing one, throws.
        if (ObjectUtil.isNotEmpty(status) && status.equals("completed")){
            return httpResponse.body();
        }else{
            throw new AiServiceException(StrUtil.format("ResponsesApi接口返回未成功, status: {}, response: {}", status, httpResponse.body()));
        }
    }

}
