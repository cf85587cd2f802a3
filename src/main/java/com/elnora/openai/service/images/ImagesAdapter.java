/*
 * Sends a create-image call to the configured endpoint and records the exchange. createImages
 * first picks the authorization header and logs the incoming request. It then checks that the body
 * has model, prompt and n, and posts the body as JSON. Afterwards it writes the URL, model, action
 * name, timing and a JSON copy of the request back onto the request object, and passes that object
 * with the raw response to logUtil.responseLog. The response is returned unparsed, so callers such
 * as ImagesService read its body.
 */
package com.elnora.openai.service.images;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.json.JSONUtil;

import com.elnora.openai.common.config.ApiConfig;
import com.elnora.openai.common.enums.AIRequestApiEnum;
import com.elnora.openai.common.exceptions.AiServiceException;
import com.elnora.openai.common.utils.LogUtil;
import com.elnora.openai.service.images.dto.CreateImagesBodyDTO;
import com.elnora.openai.service.images.request.ImagesRequest;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ImagesAdapter {

    private static final Logger log = LoggerFactory.getLogger(ImagesAdapter.class);

    @Autowired
    ApiConfig apiConfig;
    @Autowired
    private LogUtil logUtil;

    /**
     * 创建图片
     */
    public HttpResponse createImages(ImagesRequest request){

        // The action name tags the request, response and error logs. A caller-supplied apiKey is
        // sent as "Bearer <key>"; when it is empty, the configured authorization is used as
        // stored.
        String ACTION_NAME = "CREATE_IMAGES";
        // 获取 apiKey
        String AUTHORIZATION = ObjectUtil.isEmpty(request.getApiKey()) ? apiConfig.getAuthorization() :  "Bearer " + request.getApiKey();
        // 请求日志打印
        LogUtil.requestLog(request, ACTION_NAME);

        // requestLog has already run, so a request rejected by the checks below is still logged.
        CreateImagesBodyDTO requestBody = request.getCreateImagesBodyDTO();
        if (requestBody == null){
            throw new AiServiceException("请求体不能为空");
        }
        // 校验必须参数
        if (ObjectUtil.isEmpty(requestBody.getModel()) || ObjectUtil.isEmpty(requestBody.getPrompt()) || ObjectUtil.isEmpty(requestBody.getN())) {
            // An empty string for model or prompt also fails here; n fails only when null.
            throw new AiServiceException("请求体中缺少必需的字段: model 或 prompt 或 n");
        }
        HttpResponse response;
        try {
            // callTime is taken before the body is serialized and responseTime after execute
            // returns.
            Date callTime = new Date();
            // 发起请求
            response = HttpRequest.post(AIRequestApiEnum.CREATE_IMAGES.getUrl())
                    .header("Content-Type", "application/json")
                    .header("Authorization", AUTHORIZATION)
                    .body(JSONUtil.toJsonStr(requestBody))
                    .execute();
            Date responseTime = new Date();
            // 设置返回参数
            request.setAuthorization(AUTHORIZATION);
            request.setModuleName("images");
            request.setRequestUrl(AIRequestApiEnum.CREATE_IMAGES.getUrl());
            request.setModel(requestBody.getModel());
            request.setActionName(ACTION_NAME);
            // Serialized after the fields above are set, so the logged JSON already holds
            // authorization, URL, model and action name.
            request.setInputContent(JSONUtil.toJsonStr(request));
            request.setCallTime(callTime);
            request.setResponseTime(responseTime);
            logUtil.responseLog(request, response);
        } catch (Exception e) {
            LogUtil.errorLog(e, ACTION_NAME);
            // Failures after a response arrived, such as one inside responseLog, also land here
            // and are rethrown with the action name and original message.
            throw new RuntimeException("调用【" + ACTION_NAME + "】接口失败: " + e.getMessage());
        }
        return response;
    }

}
