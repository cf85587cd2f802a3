/*
 * Runs one question through the Assistants API as a fixed sequence of HTTP calls: create a thread,
 * add the user message, start a run, poll the run until it leaves a running status, then read the
 * thread's messages. Every call goes through execute. That method writes the URL, method, input
 * and call time onto the shared request, sends with the Bearer header and the assistants=v2 beta
 * header, and logs the response before checking its status. Any non-success status, an unfinished
 * run or a missing reply ends the chain with AiServiceException, so nothing after the failed step
 * is called.
 */
package com.elnora.openai.service.assistants;

import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.elnora.openai.common.config.ApiConfig;
import com.elnora.openai.common.constants.CommonConstant;
import com.elnora.openai.common.enums.AIRequestApiEnum;
import com.elnora.openai.common.exceptions.AiServiceException;
import com.elnora.openai.common.utils.LogUtil;
import com.elnora.openai.service.assistants.request.AssistantRequest;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Assistants API 接口
 */
@Service
public class AssistantService {

    /** 运行中的状态，需继续轮询 */
    private static final List<String> RUNNING_STATUS = Arrays.asList("queued", "in_progress", "cancelling");

    /** 轮询间隔（毫秒） */
    private static final long POLL_INTERVAL = 1000L;

    /**
     * Supplies the global authorization and assistant id used when the request leaves them empty.
     */
    @Autowired
    ApiConfig apiConfig;

    @Autowired
    private LogUtil logUtil;

    /**
     * 单次对话：创建线程 -> 添加消息 -> 创建运行 -> 轮询运行状态 -> 获取助手回复
     */
    public String singleChat(AssistantRequest request) {
        // 获取 apiKey 和 assistantId，为空时使用全局配置
        request.setAuthorization(ObjectUtil.isEmpty(request.getApiKey()) ? apiConfig.getAuthorization() : "Bearer " + request.getApiKey());
        // ObjectUtil.isEmpty treats null and "" alike, so either falls back to configuration. A
        // caller key gets the "Bearer " prefix added here, while the configured authorization is
        // used exactly as returned.
        String assistantId = ObjectUtil.isEmpty(request.getAssistantId()) ? apiConfig.getAssistantId() : request.getAssistantId();
        // Set once, so all five logged calls of this chat share the same module name.
        request.setModuleName(CommonConstant.MODULE_ASSISTANT);

        // 1.创建线程
        String threadId = execute(request, AIRequestApiEnum.CREATE_THREAD, new JSONObject()).getStr("id");
        // 2.添加用户消息
        JSONObject message = new JSONObject().set("role", CommonConstant.ROLE_USER).set("content", request.getPrompt());
        // The created message's response is not needed; only the threadId from step 1 ties the
        // steps together.
        execute(request, AIRequestApiEnum.CREATE_MESSAGES, message, threadId);
        // 3.创建运行
        JSONObject run = execute(request, AIRequestApiEnum.CREATE_RUN, new JSONObject().set("assistant_id", assistantId), threadId);
        // 4.轮询运行状态，直到运行结束
        String status = run.getStr("status");
        // The loop has no attempt cap. It ends only when the status leaves RUNNING_STATUS or a
        // call throws. A null status is not in the list, so it exits at once and is then rejected
        // below.
        while (RUNNING_STATUS.contains(status)) {
            // Sleeping before each retrieve means the first poll comes one second after the run
            // was created.
            ThreadUtil.sleep(POLL_INTERVAL);
            // The run id comes from the create-run response, and only the status is re-read on
            // each poll.
            status = execute(request, AIRequestApiEnum.RETRIEVE_RUN, null, threadId, run.getStr("id")).getStr("status");
        }
        // Every settled status other than "completed" is an error, for example "failed"; the
        // message carries the status.
        if (!StrUtil.equals(status, "completed")) {
            throw new AiServiceException("Assistant运行未成功, status: " + status);
        }
        // 5.获取消息列表（最新在前），返回助手的回复
        JSONArray messages = execute(request, AIRequestApiEnum.LIST_MESSAGES, null, threadId).getJSONArray("data");
        // Scans in list order and stops at the first assistant entry; user entries are skipped.
        for (int i = 0; i < messages.size(); i++) {
            JSONObject item = messages.getJSONObject(i);
            if (CommonConstant.ROLE_ASSISTANT.equals(item.getStr("role"))) {
                // Only the first content part is read. If that path is absent, getByPath yields
                // null rather than throwing.
                return item.getByPath("content[0].text.value", String.class);
            }
        }
        // Reached when the thread holds no assistant message at all, including when the data array
        // is empty.
        throw new AiServiceException("Assistant未返回回复消息");
    }

    /**
     * 发起请求并记录日志
     * @param body 请求体，GET 请求为 null
     * @param ids 依次填入URL中的 {}
     */
    private JSONObject execute(AssistantRequest request, AIRequestApiEnum requestApi, JSONObject body, Object... ids) {
        // 请求日志打印
        LogUtil.requestLog(request, requestApi.getActionName());
        // Each {} in the enum's URL is filled in order from ids. RETRIEVE_RUN with thread_1 and
        // run_1 gives the path /v1/threads/thread_1/runs/run_1.
        String url = StrUtil.format(requestApi.getUrl(), ids);
        // These setters overwrite the same request on every step, so one request object must not
        // be shared by concurrent chats.
        request.setRequestUrl(url);
        request.setRequestMethod(requestApi.getMethod());
        // GET steps pass a null body, so their logged input is null.
        request.setInputContent(ObjectUtil.isNull(body) ? null : body.toString());
        // Stamped just before sending, so the call time excludes URL and header building.
        request.setCallTime(new Date());

        // Method.valueOf needs the enum's method string to match a hutool Method constant exactly,
        // such as "GET" or "POST".
        HttpRequest httpRequest = HttpUtil.createRequest(Method.valueOf(requestApi.getMethod()), url)
                .header("Content-Type", "application/json")
                .header("Authorization", request.getAuthorization())
                .header("OpenAI-Beta", "assistants=v2");
        // GET requests are sent without any body.
        if (ObjectUtil.isNotNull(body)) {
            httpRequest.body(body.toString());
        }
        HttpResponse response = httpRequest.execute();
        // 记录日志
        logUtil.responseLog(request, response);
        // Only the exact LogUtil.SUCCESS_CODE passes. Any other status throws with the action
        // name, the status and the raw body.
        if (response.getStatus() != LogUtil.SUCCESS_CODE) {
            throw new AiServiceException(StrUtil.format("调用【{}】接口失败, status: {}, response: {}", requestApi.getActionName(), response.getStatus(), response.body()));
        }
        // The body must be a JSON object; any other body makes the parser throw.
        return JSONUtil.parseObj(response.body());
    }
}
