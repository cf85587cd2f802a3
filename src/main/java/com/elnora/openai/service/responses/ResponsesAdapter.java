/*
 * Posts three Responses API calls (text chat, image generation, and image-input question
 * answering) and returns each raw reply. Each method takes the authorization header and body
 * already placed on the request by ResponsesService. It logs the request, executes the POST, and
 * in a finally block passes any received response to logUtil.responseLog. Nothing is parsed here,
 * so status checks live in the service.
 */
package com.elnora.openai.service.responses;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.json.JSONUtil;

import com.elnora.openai.common.enums.AIRequestApiEnum;
import com.elnora.openai.common.utils.LogUtil;
import com.elnora.openai.service.responses.request.ResponsesApiRequest;
import com.elnora.openai.service.responses.request.ResponsesImageInputApiRequest;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * ResponsesApi 接口
 */
@Component
public class ResponsesAdapter {
    private static final Logger log = LoggerFactory.getLogger(ResponsesAdapter.class);

    @Autowired
    private LogUtil logUtil;

    /**
     * Any exception is rethrown with the action name, its cause kept. Only a response that came
     * back is passed to responseLog.
     */
    public HttpResponse chat(ResponsesApiRequest request) {
        // Starts as null so the finally block can tell whether execute returned; when it threw,
        // only the error log is written.
        HttpResponse response = null;
        // Supplies the action name for logs and error text; the URL is read from the same
        // constant.
        AIRequestApiEnum requestApi = AIRequestApiEnum.CREATE_MODEL_RESPONSES;
        try {
            // 请求日志打印
            LogUtil.requestLog(request, requestApi);
            // 发起请求
            response = HttpRequest.post(AIRequestApiEnum.CREATE_MODEL_RESPONSES.getUrl())
                    .header("Content-Type", "application/json; charset=UTF-8")
                    .header("Authorization", request.getAuthorization())
                    .body(JSONUtil.toJsonStr(request.getRequestBodyDTO()))
                    .execute();
        } catch (Exception e) {
            LogUtil.errorLog(e, requestApi.getActionName());
            throw new RuntimeException("调用【" + requestApi.getActionName() + "】接口失败: " + e.getMessage(), e);
        }finally {
            // 设置返回参数
            if (response != null) {
                // A failure inside responseLog escapes from the finally block as is, without the
                // wrapping done in the catch above.
                logUtil.responseLog(request, response);
            }
        }
        return response;
    }

    /**
     * 图片生成
     */
    public HttpResponse imageGeneration(ResponsesApiRequest request) {
        HttpResponse response = null;
        AIRequestApiEnum requestApi = AIRequestApiEnum.CREATE_RESPONSES_IMAGE;
        ResponsesApiRequest.RequestBodyDTO requestBody = request.getRequestBodyDTO();
        // Needs a non-empty tools list; ResponsesService.imageGeneration rejects an empty one
        // before calling here.
        ResponsesApiRequest.Tool tool = requestBody.getTools().get(0);
        // Whatever type the caller gave the first tool is overwritten, and any further tools are
        // dropped, so exactly one image_generation tool is posted.
        tool.setType("image_generation");
        requestBody.setTools(Collections.singletonList(tool));
        // These edits are made on the caller's own body object, so they remain visible on the
        // request after the call.
        request.setRequestBodyDTO(requestBody);

        try {
            // 请求日志打印
            LogUtil.requestLog(request, requestApi);
            // 发起请求
            response = HttpRequest.post(AIRequestApiEnum.CREATE_RESPONSES_IMAGE.getUrl())
                    .header("Content-Type", "application/json; charset=UTF-8")
                    .header("Authorization", request.getAuthorization())
                    .body(JSONUtil.toJsonStr(request.getRequestBodyDTO()))
                    .execute();
        } catch (Exception e) {
            LogUtil.errorLog(e, requestApi.getActionName());
            throw new RuntimeException("调用【" + requestApi.getActionName() + "】接口失败: " + e.getMessage(), e);
        }finally {
            // 设置返回参数
            if (response != null) {
                logUtil.responseLog(request, response);
            }
        }
        return response;
    }


    /**
     * 图片输入识别问答
     */
    public HttpResponse imageInput(ResponsesImageInputApiRequest request) {
        HttpResponse response = null;
        // The body here is the one ResponsesService builds: a single user input holding a text
        // part and an image part.
        AIRequestApiEnum requestApi = AIRequestApiEnum.CREATE_RESPONSES_IMAGE_INPUT;
        try {
            // 请求日志打印
            LogUtil.requestLog(request, requestApi);
            // 发起请求
            response = HttpRequest.post(AIRequestApiEnum.CREATE_RESPONSES_IMAGE_INPUT.getUrl())
                    .header("Content-Type", "application/json; charset=UTF-8")
                    .header("Authorization", request.getAuthorization())
                    .body(JSONUtil.toJsonStr(request.getRequestBodyDTO()))
                    .execute();
        } catch (Exception e) {
            LogUtil.errorLog(e, requestApi.getActionName());
            throw new RuntimeException("调用【" + requestApi.getActionName() + "】接口失败: " + e.getMessage(), e);
        }finally {
            // 设置返回参数
            if (response != null) {
                logUtil.responseLog(request, response);
            }
        }
        return response;
    }
}
