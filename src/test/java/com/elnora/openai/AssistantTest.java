/*
 * Drives AssistantService through MyOpenAIClient and the book demo. Five queued replies walk one
 * chat through thread, message, run, one poll and the message list. The tests then check the
 * request order, bodies and headers, the log rows, and the failure when a run ends in an
 * unsuccessful status.
 */
package com.elnora.openai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnora.openai.client.MyOpenAIClient;
import com.elnora.openai.common.exceptions.AiServiceException;
import com.elnora.openai.service.assistants.demo.GenerateBookDemo;
import com.elnora.openai.service.assistants.request.AssistantRequest;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;

class AssistantTest extends OpenAiTestBase {

    @Autowired
    private MyOpenAIClient myOpenAIClient;

    /**
     * Queues the five replies in call order. The run starts queued, so exactly one poll happens,
     * and that poll returns finalStatus. The message list puts the assistant reply first.
     */
    private static void replyRun(String finalStatus, String answer) {
        reply("{\"id\":\"thread_1\"}", "{\"id\":\"msg_1\"}", "{\"id\":\"run_1\",\"status\":\"queued\"}",
                "{\"id\":\"run_1\",\"status\":\"" + finalStatus + "\"}",
                "{\"data\":[{\"role\":\"assistant\",\"content\":[{\"type\":\"text\",\"text\":{\"value\":\"" + answer + "\"}}]},"
                        + "{\"role\":\"user\",\"content\":[{\"type\":\"text\",\"text\":{\"value\":\"问题\"}}]}]}");
    }

    @Test
    void singleChatRunsTheAssistantFlow() {
        replyRun("completed", "从前有个小朋友");
        AssistantRequest request = new AssistantRequest();
        request.setPrompt("讲个故事");

        // The request has no key or assistant id, so both come from configuration.
        assertEquals("从前有个小朋友", myOpenAIClient.handleAssistantSingleChat(request));
        // One retrieve confirms the loop polled exactly once before the status left queued.
        assertEquals("POST /v1/threads,POST /v1/threads/thread_1/messages,POST /v1/threads/thread_1/runs,"
                        + "GET /v1/threads/thread_1/runs/run_1,GET /v1/threads/thread_1/messages",
                SENT.stream().map(s -> s.get("method") + " " + s.get("path")).collect(Collectors.joining(",")));
        // Index 1 is the add-message call; index 2 below is the create-run call.
        assertEquals("讲个故事", sentBody(1).getStr("content"));
        assertEquals("user", sentBody(1).getStr("role"));
        assertEquals("asst_test", sentBody(2).getStr("assistant_id"));
        // Every step, GETs included, carries the same Bearer key and the assistants=v2 beta
        // header.
        assertTrue(SENT.stream().allMatch(s -> "Bearer sk-test".equals(s.get("authorization")) && "assistants=v2".equals(s.get("beta"))));
        // Five HTTP calls give five log rows, one per step.
        assertEquals(5, logMapper.selectList(null).size());
    }

    @Test
    void failedRunThrows() {
        // The single poll returns "failed", so the list-messages call is never made.
        replyRun("failed", "");
        AssistantRequest request = new AssistantRequest();
        request.setPrompt("讲个故事");
        AiServiceException e = assertThrows(AiServiceException.class, () -> myOpenAIClient.handleAssistantSingleChat(request));
        assertTrue(e.getMessage().contains("failed"));
    }

    @Test
    void bookDemoPrintsReply(CapturedOutput output) throws Exception {
        replyRun("completed", "上学的故事");
        GenerateBookDemo.main(new String[0]);
        // The demo sends its own key and assistant id, not the configured sk-test and asst_test.
        assertEquals("Bearer YOUR_OPENAI_API_KEY", SENT.get(0).get("authorization"));
        assertEquals("YOUR_ASSISTANT_ID", sentBody(2).getStr("assistant_id"));
        assertTrue(output.getOut().contains("===>返回最终结果：上学的故事"));
    }
}
