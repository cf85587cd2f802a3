/*
 * Records each remote call in two stages on the same request object. Before sending, a static
 * requestLog overload fills the call's metadata on the request and writes it to the log. After the
 * reply arrives, the instance method responseLog completes that object and stores it through the
 * injected log service, so a request must pass through requestLog first for its action name and
 * call data to reach the stored record. The two Responses overloads fill URL, method, call time,
 * model and serialized input; the others set only the action name. responseLog must be called on
 * the Spring-managed bean, since only that instance receives logService.
 */
package com.elnora.openai.common.utils;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.http.HttpResponse;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.elnora.openai.common.constants.CommonConstant;
import com.elnora.openai.common.enums.AIRequestApiEnum;
import com.elnora.openai.common.request.OpenApiBaseRequest;
import com.elnora.openai.domain.OpenAILog;
import com.elnora.openai.service.assistants.request.AssistantRequest;
import com.elnora.openai.service.audio.request.AudioRequest;
import com.elnora.openai.service.base.OpenAiLogService;
import com.elnora.openai.service.images.request.ImagesRequest;
import com.elnora.openai.service.responses.request.ResponsesApiRequest;
import com.elnora.openai.service.responses.request.ResponsesImageInputApiRequest;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description Ai调用日志 工具类
 */
@Component
public class LogUtil {

    /** 【日志】 */
    private static final Logger log = LoggerFactory.getLogger(LogUtil.class);

    /** 请求成功狀態码 */
    public static final int SUCCESS_CODE = 200;

    /** 【日志服务类】 */
    @Autowired
    private OpenAiLogService logService;

    // -------------------------------   请求内容   ---------------------------------------------
    /**
     * Assistant通用请求打印
     * @param request
     * @param ACTION_NAME
     */
    public static void requestLog(AssistantRequest request, String ACTION_NAME) {
        // Only the action name is set here; this overload leaves URL, method and call time as they
        // are on the request.
        request.setActionName(ACTION_NAME);
        log.info("调用【{}】接口开始，请求参数: {}", ACTION_NAME, JSONUtil.toJsonStr(request));
    }


    /**
     * Responses请求打印
     * @param request
     * @param requestApi
     */
    public static void requestLog(ResponsesApiRequest request, AIRequestApiEnum requestApi) {
        request.setActionName(requestApi.getActionName());
        request.setRequestUrl(requestApi.getUrl());
        request.setRequestMethod(requestApi.getMethod());
        request.setCallTime(new Date());
        // This reads the body DTO, so the DTO must be set before the call; a null DTO throws
        // NullPointerException here.
        request.setModel(request.getRequestBodyDTO().getModel());
        // The body is serialized at this moment, so later changes to the DTO do not reach the
        // stored input.
        request.setInputContent(JSONUtil.toJsonStr(request.getRequestBodyDTO()));
        log.info("调用【{}】接口开始，请求参数: {}", requestApi.getActionName(), JSONUtil.toJsonStr(request));
    }

    /**
     * Responses图像识别请求打印
     * @param request
     * @param requestApi
     */
    public static void requestLog(ResponsesImageInputApiRequest request, AIRequestApiEnum requestApi) {
        // Same steps as the Responses overload, applied to the image-recognition request type.
        request.setActionName(requestApi.getActionName());
        request.setRequestUrl(requestApi.getUrl());
        request.setRequestMethod(requestApi.getMethod());
        request.setCallTime(new Date());
        request.setModel(request.getRequestBodyDTO().getModel());
        request.setInputContent(JSONUtil.toJsonStr(request.getRequestBodyDTO()));
        log.info("调用【{}】接口开始，请求参数: {}", requestApi.getActionName(), JSONUtil.toJsonStr(request));
    }


    /**
     * ImagesRequest请求打印
     * @param request
     * @param ACTION_NAME
     */
    public static void requestLog(ImagesRequest request, String ACTION_NAME) {
        request.setActionName(ACTION_NAME);
        log.info("调用【{}】接口开始，请求参数: {}", ACTION_NAME, JSONUtil.toJsonStr(request));
    }


    /**
     * AudioRequest请求打印
     * @param request
     * @param ACTION_NAME
     */
    public static void requestLog(AudioRequest request, String ACTION_NAME) {
        request.setActionName(ACTION_NAME);
        log.info("调用【{}】接口开始，请求参数: {}", ACTION_NAME, JSONUtil.toJsonStr(request));
    }

    // -------------------------------   响应内容   ---------------------------------------------
    /**
     * 处理-响应内容
     * @param request
     * @param response
     */
    public void responseLog(OpenApiBaseRequest request, HttpResponse response) {
        // The time is set before the body is read and is stored alongside the callTime set by the
        // Responses requestLog overloads.
        request.setResponseTime(new Date());

        // 1.获取响应结果
        String body = response.body();

        // 2.如果是 图像生成模块调用则 过滤出需要展示的信息（忽略base64码输出）
        if (ObjectUtil.isNotEmpty(request.getModuleName()) && request.getModuleName().equals(CommonConstant.MODULE_RESPONSES_IMAGE)) {
            // Only the responses_image module is trimmed; responses_image_input and every other
            // module keep the full body. The isNotEmpty check stops a null module name from
            // throwing on equals.
            body = handleResponsesImageModuleBody(body);
        }

        // 3.转为logAi实体
        OpenAILog aiLog = new OpenAILog();
        // Copies each property whose name and type match from the request to the log entity. The
        // setters below run after the copy, so their values replace any copied ones.
        BeanUtils.copyProperties(request, aiLog);
        aiLog.setModuleName(request.getModuleName());
        aiLog.setResponseStatus(response.getStatus());
        aiLog.setOutputContent(JSONUtil.toJsonStr(body));
        String ACTION_NAME = request.getActionName();

        // 4.打印日志
        if (ObjectUtil.isNotEmpty(response.getStatus()) && response.getStatus() == SUCCESS_CODE) {
            // 成功
            log.info("调用【{}】接口成功，响应结果: {}", ACTION_NAME, JSONUtil.toJsonStr(body));
        } else {
            // Only status 200 counts as success. Any other status, 201 included, takes this branch
            // and stores the body as the error message as well as the output.
            aiLog.setErrorMessage(JSONUtil.toJsonStr(body));
            // 失败
            log.error("调用【{}】接口失败，错误信息: {}", ACTION_NAME, JSONUtil.toJsonStr(body));
        }

        // 5.保存日志
        logService.saveLog(aiLog);
    }



    /**
     * 错误日志
     * @param message 错误信息
     * @param ACTION_NAME 请求动作名
     */
    public static void errorLog(String message, String ACTION_NAME) {
        // Logs only the message text, with no stack trace.
        log.error("调用【{}】接口异常，原因为：{}", ACTION_NAME, message);
    }


    /**
     * 错误日志
     * @param e
     * @param ACTION_NAME
     */
    public static void errorLog(Exception e, String ACTION_NAME) {
        // SLF4J treats a trailing exception argument as the throwable, so the stack trace is
        // logged and only ACTION_NAME fills the placeholder.
        log.error("调用【{}】接口失败", ACTION_NAME, e);
    }

    // --------------------------------   私有方法   ----------------------------------------------
    /**
     * 获取相关关键信息
     * @param body
     */
    private String handleResponsesImageModuleBody(String body) {
        JSONObject imageBody = new JSONObject();
        // parseObj throws if the body is not a JSON object, for example an empty reply. That
        // exception leaves responseLog before saveLog runs, so no record is stored for the call.
        JSONObject bodyJson = JSONUtil.parseObj(body);
        // Only these six top-level fields are kept; any other field in the reply, such as output,
        // is left out of the log.
        imageBody.set("id", bodyJson.get("id"));
        imageBody.set("object", bodyJson.get("object"));
        imageBody.set("status", bodyJson.get("status"));
        imageBody.set("model", bodyJson.get("model"));
        imageBody.set("tools", bodyJson.get("tools"));
        imageBody.set("usage", bodyJson.get("usage"));

        return imageBody.toString();
    }
}
