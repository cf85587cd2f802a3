package com.elnora.openai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.json.JSONUtil;

import com.elnora.openai.client.MyOpenAIClient;
import com.elnora.openai.common.exceptions.AiServiceException;
import com.elnora.openai.service.audio.AudioService;
import com.elnora.openai.service.audio.dto.CreateAudioBodyDTO;
import com.elnora.openai.service.audio.request.AudioRequest;
import com.elnora.openai.service.images.demo.CreateImagesDemo;
import com.elnora.openai.service.images.dto.CreateImagesBodyDTO;
import com.elnora.openai.service.images.request.ImagesRequest;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;

class ImagesAudioTest extends OpenAiTestBase {

    private static final String IMAGES_REPLY = "{\"created\":1,\"status\":\"succeeded\",\"data\":[{\"url\":\"http://img/cat-1.png\"}]}";

    @Autowired
    private MyOpenAIClient myOpenAIClient;

    @Autowired
    private AudioService audioService;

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
        String result = myOpenAIClient.createImage(imagesRequest("dall-e-2", "一只猫", 2));

        assertEquals(JSONUtil.parseObj(IMAGES_REPLY), JSONUtil.parseObj(result));
        assertEquals("/v1/images/generations", SENT.get(0).get("path"));
        assertEquals("Bearer sk-test", SENT.get(0).get("authorization"));
        assertEquals(JSONUtil.parseObj("{\"model\":\"dall-e-2\",\"prompt\":\"一只猫\",\"n\":2,\"size\":\"512x512\"}"), sentBody(0));
        assertEquals("images", logMapper.selectList(null).get(0).getModuleName());
    }

    @Test
    void createImageRequiresModelPromptAndN() {
        assertThrows(AiServiceException.class, () -> myOpenAIClient.createImage(imagesRequest(null, "一只猫", 1)));
        assertThrows(AiServiceException.class, () -> myOpenAIClient.createImage(imagesRequest("dall-e-2", "", 1)));
        assertThrows(AiServiceException.class, () -> myOpenAIClient.createImage(imagesRequest("dall-e-2", "一只猫", null)));
        assertTrue(SENT.isEmpty());
    }

    @Test
    void createImagesDemoPrintsFirstUrl(CapturedOutput output) {
        reply(IMAGES_REPLY);
        CreateImagesDemo.run("一只猫");
        assertEquals("一只猫", sentBody(0).getStr("prompt"));
        assertTrue(output.getOut().contains("生成的图片URL: http://img/cat-1.png"));
    }

    @Test
    void createSpeechSendsDtoAndReturnsUrl() {
        CreateAudioBodyDTO body = new CreateAudioBodyDTO();
        body.setModel("tts-1");
        body.setInput("你好");
        body.setVoice("alloy");
        AudioRequest request = new AudioRequest();
        request.setCreateAudioBodyDTO(body);
        reply("{\"status\":\"succeeded\",\"data\":[{\"url\":\"http://audio/1.mp3\"}]}");

        assertEquals("http://audio/1.mp3", audioService.createSpeech(request));
        assertEquals("/v1/audio/speech", SENT.get(0).get("path"));
        assertEquals("Bearer sk-test", SENT.get(0).get("authorization"));
        assertEquals(JSONUtil.parseObj(body), sentBody(0));

        reply("{\"status\":\"failed\",\"error\":\"bad voice\"}");
        assertThrows(AiServiceException.class, () -> audioService.createSpeech(request));
        assertEquals(2, logMapper.selectList(null).size());

        body.setVoice(null);
        assertThrows(AiServiceException.class, () -> audioService.createSpeech(request));
        assertEquals(2, SENT.size());
    }
}
