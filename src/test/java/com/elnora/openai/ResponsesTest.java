/*
 * Exercises the Responses API paths of MyOpenAIClient and WjsAIClient, plus the two demos, against
 * the local server. It checks which model and key are sent, that a reply whose status is not
 * completed throws, how tools are sent for image generation and what is logged for it, the order
 * of text and image in an image question, and how a failed connection is reported.
 */
package com.elnora.openai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.io.IORuntimeException;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.elnora.openai.client.MyOpenAIClient;
import com.elnora.openai.client.WjsAIClient;
import com.elnora.openai.common.exceptions.AiServiceException;
import com.elnora.openai.service.responses.demo.GenerateBookByResponsesDemo;
import com.elnora.openai.service.responses.demo.ResponsesQuickStart;
import com.elnora.openai.service.responses.request.ResponsesApiRequest;
import com.elnora.openai.service.responses.request.ResponsesImageInputApiRequest;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;

class ResponsesTest extends OpenAiTestBase {

    @Autowired
    private MyOpenAIClient myOpenAIClient;

    @Autowired
    private WjsAIClient wjsAIClient;

    /**
     * Tools are optional. With none given the list stays null, which image generation rejects.
     */
    private static ResponsesApiRequest request(String model, String input, String... tools) {
        ResponsesApiRequest request = new ResponsesApiRequest();
        ResponsesApiRequest.RequestBodyDTO body = new ResponsesApiRequest.RequestBodyDTO();
        body.setModel(model);
        body.setInput(input);
        if (tools.length > 0) {
            body.setTools(Arrays.asList(Arrays.stream(tools).map(type -> {
                ResponsesApiRequest.Tool tool = new ResponsesApiRequest.Tool();
                tool.setType(type);
                return tool;
            }).toArray(ResponsesApiRequest.Tool[]::new)));
        }
        request.setRequestBodyDTO(body);
        return request;
    }

    @Test
    void chatSendsConfiguredModelAndKey() {
        reply(completed("回答一"), completed("回答二"));
        // "other-model" is not what gets sent; the sent body below carries the configured
        // gpt-4.1-mini.
        assertTrue(myOpenAIClient.chatResponses(request("other-model", "问题一")).contains("回答一"));
        ResponsesApiRequest own = request(null, "问题二");
        own.setApiKey("sk-own");
        // A caller key overrides the configured one for this call only; the first call still used
        // sk-test.
        assertTrue(wjsAIClient.chatModelResponses(own).contains("回答二"));

        assertEquals("/v1/responses", SENT.get(0).get("path"));
        assertEquals("Bearer sk-test", SENT.get(0).get("authorization"));
        assertEquals("gpt-4.1-mini", sentBody(0).getStr("model"));
        assertEquals("问题一", sentBody(0).getStr("input"));
        assertEquals("Bearer sk-own", SENT.get(1).get("authorization"));
    }

    @Test
    void replyNotCompletedThrows() {
        // The reply has a 200 status but status "failed" in its body, which still throws and
        // mentions that status.
        reply("{\"status\":\"failed\",\"error\":{\"message\":\"boom\"}}");
        AiServiceException e = assertThrows(AiServiceException.class, () -> myOpenAIClient.chatResponses(request(null, "问题")));
        assertTrue(e.getMessage().contains("status: failed"));
    }

    @Test
    void quickStartPrintsReply(CapturedOutput output) throws Exception {
        reply(completed("小明上学的故事"));
        // The quick start builds its own prompt; its input must mention the school topic.
        ResponsesQuickStart.main(new String[0]);
        assertTrue(sentBody(0).getStr("input").contains("5岁孩童上学"));
        assertTrue(output.getOut().contains("问题的回复=============>"));
        assertTrue(output.getOut().contains("小明上学的故事"));
    }

    @Test
    void bookDemoPrintsFirstOutputText(CapturedOutput output) throws Exception {
        reply(completed("我_上学_开心"));
        GenerateBookByResponsesDemo.main(new String[0]);
        assertEquals("Bearer sk-test", SENT.get(0).get("authorization"));
        assertTrue(sentBody(0).getStr("instructions").startsWith("你将接收用户输入的 JSON"));
        // The input is itself a JSON string, parsed again here to read its limit of 400.
        assertEquals(400, JSONUtil.parseObj(sentBody(0).getStr("input")).getInt("limit"));
        // The first output text is printed between two "======" lines.
        assertTrue(output.getOut().contains("======\n我_上学_开心\n======"));
    }

    @Test
    void imageGenerationSendsFirstToolOnlyAndLogsSummary() {
        String body = "{\"id\":\"resp_2\",\"object\":\"response\",\"status\":\"completed\",\"model\":\"gpt-4.1-mini\",\"tools\":[],"
                + "\"usage\":{},\"created_at\":1,\"output\":[{\"type\":\"image_generation_call\",\"result\":\"aW1hZ2U=\"}]}";
        reply(body);
        // The raw reply is returned unchanged, even though the request listed two other tools.
        assertEquals(body, myOpenAIClient.imageGenerationResponses(request(null, "一只猫", "web_search", "file_search")));

        JSONArray tools = sentBody(0).getJSONArray("tools");
        // Exactly one tool goes out, and its type is image_generation whatever types the request
        // listed.
        assertEquals(1, tools.size());
        assertEquals("image_generation", tools.getJSONObject(0).getStr("type"));
        JSONObject logged = JSONUtil.parseObj(logMapper.selectList(null).get(0).getOutputContent());
        // The logged output keeps only these six keys, in this order; output, with its base64
        // image, and created_at are dropped.
        assertEquals("[id, object, status, model, tools, usage]", logged.keySet().toString());
    }

    @Test
    void imageGenerationWithoutToolsThrows() {
        // With no tools the call throws before any request is sent.
        assertThrows(AiServiceException.class, () -> myOpenAIClient.imageGenerationResponses(request(null, "一只猫")));
        assertTrue(SENT.isEmpty());
    }

    @Test
    void imageInputSendsOneUserInputTextThenImage() {
        reply(completed("一只猫"));
        ResponsesImageInputApiRequest request = new ResponsesImageInputApiRequest();
        request.setText("图里是什么？");
        request.setImageUrl("https://example.com/cat.png");
        assertTrue(myOpenAIClient.imageInputResponses(request).contains("一只猫"));

        JSONArray input = sentBody(0).getJSONArray("input");
        // One user entry holds both parts: input_text first, then input_image.
        assertEquals(1, input.size());
        assertEquals("user", input.getJSONObject(0).getStr("role"));
        JSONArray content = input.getJSONObject(0).getJSONArray("content");
        assertEquals("input_text", content.getJSONObject(0).getStr("type"));
        assertEquals("图里是什么？", content.getJSONObject(0).getStr("text"));
        assertEquals("input_image", content.getJSONObject(1).getStr("type"));
        assertEquals("https://example.com/cat.png", content.getJSONObject(1).getStr("image_url"));
    }

    @Test
    void unreachableServerThrowsWithItsCause() {
        String baseUrl = System.getProperty("openai.base-url");
        // Port 1 on localhost, with nothing expected listening; the original value is restored in
        // finally so later tests reach the local server again.
        System.setProperty("openai.base-url", "http://127.0.0.1:1/v1");
        try {
            // Only text is set, yet the call still gets as far as connecting, as the cause check
            // below shows.
            ResponsesImageInputApiRequest imageInput = new ResponsesImageInputApiRequest();
            imageInput.setText("图里是什么？");
            for (Executable call : new Executable[]{
                    () -> myOpenAIClient.chatResponses(request(null, "问题")),
                    () -> myOpenAIClient.imageGenerationResponses(request(null, "一只猫", "image_generation")),
                    () -> myOpenAIClient.imageInputResponses(imageInput)}) {
                // Each of the three calls wraps the connection failure: the message names the
                // CREATE_ action, and the cause is hutool's IORuntimeException.
                RuntimeException e = assertThrows(RuntimeException.class, call);
                assertTrue(e.getMessage().startsWith("调用【CREATE_"));
                assertTrue(e.getCause() instanceof IORuntimeException);
            }
        } finally {
            System.setProperty("openai.base-url", baseUrl);
        }
    }
}
