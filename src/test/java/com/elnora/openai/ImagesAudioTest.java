/*
 * Tests image creation and speech synthesis against the local server from OpenAiTestBase. The
 * checks cover sent bodies and keys, validation that rejects a call before any request goes out,
 * logging of both success and failure, and whether two overlapping calls with different keys each
 * keep their own key. The overlapping calls depend on replyHeld. The server keeps the first reply
 * back until the second request arrives, so both calls are in flight at once.
 */
package com.elnora.openai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.elnora.openai.client.MyOpenAIClient;
import com.elnora.openai.common.exceptions.AiServiceException;
import com.elnora.openai.domain.OpenAILog;
import com.elnora.openai.service.audio.AudioService;
import com.elnora.openai.service.audio.dto.CreateAudioBodyDTO;
import com.elnora.openai.service.audio.request.AudioRequest;
import com.elnora.openai.service.images.demo.CreateImagesDemo;
import com.elnora.openai.service.images.dto.CreateImagesBodyDTO;
import com.elnora.openai.service.images.request.ImagesRequest;

import java.io.File;
import java.net.URI;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;

class ImagesAudioTest extends OpenAiTestBase {

    /**
     * The image reply that every image test queues; the demo prints its first url.
     */
    private static final String IMAGES_REPLY = "{\"created\":1,\"data\":[{\"url\":\"http://img/cat-1.png\"}]}";

    @Autowired
    private MyOpenAIClient myOpenAIClient;

    @Autowired
    private AudioService audioService;

    /**
     * The size is fixed at 512x512, which the test at 704 shows is sent through unchanged.
     */
    private static ImagesRequest imagesRequest(String model, String prompt, Integer n) {
        CreateImagesBodyDTO body = new CreateImagesBodyDTO();
        body.setModel(model);
        body.setPrompt(prompt);
        body.setN(n);
        body.setSize("512x512");
        ImagesRequest request = new ImagesRequest();
        request.setCreateImagesBodyDTO(body);
        return request;
    }

    @Test
    void createImageSendsBodyWithBearerKey() {
        reply(IMAGES_REPLY);
        // The result string is the reply body, compared below as parsed JSON so key order does not
        // matter.
        String result = myOpenAIClient.createImage(imagesRequest("dall-e-2", "一只猫", 2));

        assertEquals(JSONUtil.parseObj(IMAGES_REPLY), JSONUtil.parseObj(result));
        assertEquals("/v1/images/generations", SENT.get(0).get("path"));
        assertEquals("Bearer sk-test", SENT.get(0).get("authorization"));
        // The sent body holds exactly the four DTO fields, including n as a number.
        assertEquals(JSONUtil.parseObj("{\"model\":\"dall-e-2\",\"prompt\":\"一只猫\",\"n\":2,\"size\":\"512x512\"}"), sentBody(0));
        assertEquals("images", logMapper.selectList(null).get(0).getModuleName());
    }

    @Test
    void createImageRequiresModelPromptAndN() {
        // Null model, empty prompt and null n each throw before sending; the empty SENT list below
        // proves nothing went out.
        assertThrows(AiServiceException.class, () -> myOpenAIClient.createImage(imagesRequest(null, "一只猫", 1)));
        assertThrows(AiServiceException.class, () -> myOpenAIClient.createImage(imagesRequest("dall-e-2", "", 1)));
        assertThrows(AiServiceException.class, () -> myOpenAIClient.createImage(imagesRequest("dall-e-2", "一只猫", null)));
        assertTrue(SENT.isEmpty());
    }

    @Test
    void createImagesDemoPrintsFirstUrl(CapturedOutput output) {
        reply(IMAGES_REPLY);
        // The demo builds its own request from the prompt and prints the first url of the reply.
        CreateImagesDemo.run("一只猫");
        assertEquals("一只猫", sentBody(0).getStr("prompt"));
        assertTrue(output.getOut().contains("生成的图片URL: http://img/cat-1.png"));
    }

    /**
     * A null apiKey means the configured key is used, as the first speech call asserts.
     */
    private static AudioRequest speechRequest(String apiKey) {
        CreateAudioBodyDTO body = new CreateAudioBodyDTO();
        body.setModel("tts-1");
        body.setInput("你好");
        body.setVoice("alloy");
        AudioRequest request = new AudioRequest();
        request.setApiKey(apiKey);
        request.setCreateAudioBodyDTO(body);
        return request;
    }

    @Test
    void createSpeechSendsDtoAndReturnsUrl() {
        AudioRequest request = speechRequest(null);
        CreateAudioBodyDTO body = request.getCreateAudioBodyDTO();
        reply("alloy:你好");

        // The reply body is written to a file, and a file URI is returned; reading it back yields
        // "alloy:你好".
        String url = audioService.createSpeech(request);
        assertEquals("alloy:你好", FileUtil.readUtf8String(new File(URI.create(url))));
        assertEquals("/v1/audio/speech", SENT.get(0).get("path"));
        assertEquals("Bearer sk-test", SENT.get(0).get("authorization"));
        // The sent JSON equals the DTO serialized field for field.
        assertEquals(JSONUtil.parseObj(body), sentBody(0));

        // A 400 reply throws with the API's message text, and the failed call still gets a log
        // row, giving 2.
        replyStatus(400, "{\"error\":{\"message\":\"bad voice\"}}");
        assertTrue(assertThrows(AiServiceException.class, () -> audioService.createSpeech(request)).getMessage().contains("bad voice"));
        assertEquals(2, logMapper.selectList(null).size());

        // A null voice is rejected before sending, so SENT stays at the two earlier requests.
        body.setVoice(null);
        assertThrows(AiServiceException.class, () -> audioService.createSpeech(request));
        assertEquals(2, SENT.size());
    }

    /** The first call, with key sk-a, is still waiting on its reply while the second, with sk-b, goes out. */
    private static void callConcurrently(Function<String, String> call) throws Exception {
        // The count before the first call, used to detect when the server has recorded its
        // request.
        int sent = SENT.size();
        CompletableFuture<String> first = CompletableFuture.supplyAsync(() -> call.apply("sk-a"));
        // Spins until the server has recorded the first request, or the call has already finished,
        // before sending the second.
        while (SENT.size() == sent && !first.isDone()) {
            ThreadUtil.sleep(10);
        }
        // Runs on the test thread. Its request arrival is what releases the first call's held
        // reply.
        call.apply("sk-b");
        // Waits at most 10 s for the first call, and rethrows any failure it hit.
        first.get(10, TimeUnit.SECONDS);
    }

    @Test
    void concurrentCallsKeepEachCallersKey() throws Exception {
        // The held reply must be queued first so the first request to arrive takes it.
        replyHeld(IMAGES_REPLY);
        reply(IMAGES_REPLY);
        callConcurrently(key -> {
            ImagesRequest request = imagesRequest("dall-e-2", "一只猫", 1);
            request.setApiKey(key);
            return myOpenAIClient.createImage(request);
        });
        replyHeld("alloy:你好");
        reply("alloy:你好");
        callConcurrently(key -> audioService.createSpeech(speechRequest(key)));

        // Two image calls and two speech calls give four rows.
        assertEquals(4, logMapper.selectList(null).size());
        for (OpenAILog row : logMapper.selectList(null)) {
            JSONObject input = JSONUtil.parseObj(row.getInputContent());
            // Each logged input carries the key it was called with and the matching authorization,
            // so neither call picked up the other's key.
            assertEquals("Bearer " + input.getStr("apiKey"), input.getStr("authorization"));
        }
    }
}
