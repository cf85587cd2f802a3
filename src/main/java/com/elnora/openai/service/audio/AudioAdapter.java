/*
 * Sends text-to-speech requests to the CREATE_SPEECH endpoint and returns the raw HTTP response
 * without checking its status. createSpeech picks the authorization header and logs the request.
 * Before any network call, it rejects a missing body or a body lacking model, input or voice. It
 * then posts the body as JSON. After the call it fills the logging fields on the same request
 * object and passes request and response to LogUtil, so the caller's request is changed as a side
 * effect.
 */
package com.elnora.openai.service.audio;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.json.JSONUtil;

import com.elnora.openai.common.config.ApiConfig;
import com.elnora.openai.common.enums.AIRequestApiEnum;
import com.elnora.openai.common.exceptions.AiServiceException;
import com.elnora.openai.common.utils.LogUtil;
import com.elnora.openai.service.audio.dto.CreateAudioBodyDTO;
import com.elnora.openai.service.audio.request.AudioRequest;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AudioAdapter {

    private static final Logger log = LoggerFactory.getLogger(AudioAdapter.class);

    @Autowired
    ApiConfig apiConfig;

    @Autowired
    private LogUtil logUtil;

    /**
     * 创建语音
     * @param request 请求实体
     * @return 响应结果
     */
    public HttpResponse createSpeech(AudioRequest request){
        String ACTION_NAME = AIRequestApiEnum.CREATE_SPEECH.getActionName();
        // A per-request key gets the "Bearer " prefix. Otherwise the configured authorization,
        // which already carries it, is sent.
        String AUTHORIZATION = ObjectUtil.isEmpty(request.getApiKey()) ? apiConfig.getAuthorization() : "Bearer " + request.getApiKey();

        // 打印请求相关信息，日志
        LogUtil.requestLog(request, ACTION_NAME);

        CreateAudioBodyDTO requestBody = request.getCreateAudioBodyDTO();

        if (requestBody == null) {
            throw new AiServiceException("请求体不能为空");
        }

        // ObjectUtil.isEmpty rejects both null and empty values, and the whole body is echoed as
        // JSON in the exception message.
        if (ObjectUtil.isEmpty(requestBody.getModel())
                || ObjectUtil.isEmpty(requestBody.getInput())
                || ObjectUtil.isEmpty(requestBody.getVoice())
        ) {
            throw new AiServiceException(StrUtil.format("请求体中缺少必需的字段: model 或 input 或 voice;请求体：{}", JSONUtil.toJsonStr(requestBody)));
        }

        HttpResponse response;
        try {
            // The two timestamps bracket only execute(), so their gap is the HTTP round trip. A
            // non-2xx status still returns normally here.
            Date callTime = new Date();
            response = HttpRequest.post(AIRequestApiEnum.CREATE_SPEECH.getUrl())
                    .header("Content-Type", "application/json")
                    .header("Authorization", AUTHORIZATION)
                    .body(JSONUtil.toJsonStr(requestBody))
                    .execute();
            Date responseTime = new Date();

            // 设置日志实体
            request.setAuthorization(AUTHORIZATION);
            request.setModuleName("audio");
            request.setRequestUrl(AIRequestApiEnum.CREATE_SPEECH.getUrl());
            request.setModel(requestBody.getModel());
            request.setActionName(ACTION_NAME);
            // 保存输入信息
            request.setInputContent(JSONUtil.toJsonStr(request));
            // 保存调用时间
            request.setCallTime(callTime);
            request.setResponseTime(responseTime);
            // 记录日志
            logUtil.responseLog(request, response);
        } catch (Exception e) {
            // Failures from the call or from the response logging end up here. The original
            // exception is logged, then replaced by a RuntimeException that keeps only its
            // message.
            LogUtil.errorLog(e, ACTION_NAME);
            throw new RuntimeException("调用【" + ACTION_NAME + "】接口失败: " + e.getMessage());
        }

        // The response is returned whatever its status; callers such as AudioService decide what
        // counts as success.
        return response;
    }

}
