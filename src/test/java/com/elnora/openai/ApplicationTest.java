/*
 * Checks three things against the local HTTP server and H2 context from OpenAiTestBase. A
 * Responses call leaves exactly one log row, with its fields, whether it succeeds or fails. The
 * clients expose their effective configuration. The enum lookups resolve keys and values as
 * expected. Replies are queued before each call and served in order.
 */
package com.elnora.openai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.json.JSONUtil;

import com.elnora.openai.client.MyOpenAIClient;
import com.elnora.openai.client.WjsAIClient;
import com.elnora.openai.common.config.ApiConfig;
import com.elnora.openai.common.enums.AIRequestApiEnum;
import com.elnora.openai.common.enums.OpenAiModelEnum;
import com.elnora.openai.common.enums.imageEnums.ImageOutputFormatEnum;
import com.elnora.openai.common.enums.imageEnums.ImageQualityEnum;
import com.elnora.openai.common.enums.imageEnums.ImageSizeEnum;
import com.elnora.openai.common.exceptions.AiServiceException;
import com.elnora.openai.domain.OpenAILog;
import com.elnora.openai.service.responses.request.ResponsesApiRequest;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ApplicationTest extends OpenAiTestBase {

    @Autowired
    private MyOpenAIClient myOpenAIClient;

    @Autowired
    private WjsAIClient wjsAIClient;

    /**
     * Sets only input and leaves model null, so the logged model must come from configuration.
     */
    private static ResponsesApiRequest chatRequest(String input) {
        ResponsesApiRequest request = new ResponsesApiRequest();
        request.setRequestBodyDTO(new ResponsesApiRequest.RequestBodyDTO());
        request.getRequestBodyDTO().setInput(input);
        return request;
    }

    @Test
    void eachCallLeavesOneLogRowWithItsFields() {
        // The first call gets the queued 200 reply; the 401 queued next serves the second call,
        // which must throw.
        reply(completed("你好"));
        myOpenAIClient.chatResponses(chatRequest("问题"));
        replyStatus(401, "{\"error\":{\"message\":\"Incorrect API key\"}}");
        assertThrows(AiServiceException.class, () -> myOpenAIClient.chatResponses(chatRequest("再问")));

        // Rows come back in insert order: index 0 is the successful call, index 1 the failed one.
        List<OpenAILog> rows = logMapper.selectList(null);
        assertEquals(2, rows.size());
        OpenAILog ok = rows.get(0);
        assertEquals("responses", ok.getModuleName());
        assertEquals("CREATE_MODEL_RESPONSES", ok.getActionName());
        assertTrue(ok.getRequestUrl().endsWith("/v1/responses"));
        assertEquals("POST", ok.getRequestMethod());
        // The request had no model, so this shows the configured model was filled in.
        assertEquals("gpt-4.1-mini", ok.getModel());
        assertTrue(ok.getInputContent().contains("问题"));
        assertTrue(ok.getOutputContent().contains("你好"));
        assertEquals(200, ok.getResponseStatus());
        assertNotNull(ok.getCallTime());
        assertNotNull(ok.getResponseTime());
        // A successful call leaves errorMessage null, while the 401 row carries the API's error
        // text.
        assertNull(ok.getErrorMessage());
        assertEquals(401, rows.get(1).getResponseStatus());
        assertTrue(rows.get(1).getErrorMessage().contains("Incorrect API key"));
    }

    @Test
    void queryApiConfigCarriesBearerKey() {
        // Both clients return their configuration as JSON. The authorization value already
        // includes the "Bearer " prefix.
        assertEquals("Bearer sk-test", JSONUtil.parseObj(myOpenAIClient.queryApiConfig()).getStr("authorization"));
        assertEquals("asst_test", JSONUtil.parseObj(wjsAIClient.queryApiConfig()).getStr("assistantId"));
    }

    @Test
    void validateRefusesMissingConfigKeyOrModel() {
        // A null config, an empty key and a null model are each rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ApiConfig.validate(null));
        ApiConfig config = new ApiConfig();
        config.setResponsesModel("gpt-4.1-mini");
        config.setApiKey("");
        assertThrows(IllegalArgumentException.class, () -> ApiConfig.validate(config));
        config.setApiKey("sk-test");
        config.setResponsesModel(null);
        assertThrows(IllegalArgumentException.class, () -> ApiConfig.validate(config));
    }

    @Test
    void lookups() {
        // Action names match regardless of case; an unknown name throws rather than returning
        // null.
        assertEquals(AIRequestApiEnum.CREATE_RUN, AIRequestApiEnum.fromActionName("create_run"));
        assertThrows(IllegalArgumentException.class, () -> AIRequestApiEnum.fromActionName("NO_SUCH_ACTION"));
        // Looking up the image action's URL returns CREATE_MODEL_RESPONSES, which is the entry
        // fromUrl resolves for that URL.
        assertEquals(AIRequestApiEnum.CREATE_MODEL_RESPONSES, AIRequestApiEnum.fromUrl(AIRequestApiEnum.CREATE_RESPONSES_IMAGE.getUrl()));
        // getByKey ignores case. A size not listed, such as 512x512, gives null instead of
        // throwing.
        assertEquals(OpenAiModelEnum.GPT_4_1_MINI, OpenAiModelEnum.getByKey("GPT-4.1-MINI"));
        assertEquals(ImageSizeEnum.SQUARE, ImageSizeEnum.getByKey("1024X1024"));
        assertNull(ImageSizeEnum.getByKey("512x512"));
        // getByValue matches the display value, such as "高". "png" is a key, not a value, so it
        // gives null there.
        assertEquals(ImageQualityEnum.HIGH, ImageQualityEnum.getByValue("高"));
        assertNull(ImageOutputFormatEnum.getByValue("png"));
        assertEquals(ImageOutputFormatEnum.PNG, ImageOutputFormatEnum.getByKey("PNG"));
    }
}
