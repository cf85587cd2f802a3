/*
 * Starts a Spring Boot context with a local HTTP server on 127.0.0.1. The server's base URL goes
 * into a system property, and every test clears the server's records and the log table first.
 * Tests queue replies with reply, replyHeld or replyStatus. The handler takes them first in, first
 * out, records each request into SENT and answers. An empty queue yields 404 "{}". Both
 * collections are concurrent because handler threads write while the test thread reads.
 */
package com.elnora.openai;

import static java.nio.charset.StandardCharsets.UTF_8;

import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.elnora.openai.mapper.OpenAILogMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * The Spring context on H2 (src/test/resources/application.yml), with a small HTTP server on
 * 127.0.0.1 in place of the OpenAI API: it records each request and answers the replies a test
 * queues, in order, each request on its own thread.
 */
@SpringBootTest
@ExtendWith(OutputCaptureExtension.class)
public abstract class OpenAiTestBase {

    /** What was sent: method, path, authorization, beta, body */
    protected static final List<Map<String, String>> SENT = new CopyOnWriteArrayList<>();

    /**
     * Each reply is {status, body}, with a third element marking it as held.
     */
    private static final Deque<Object[]> REPLIES = new ConcurrentLinkedDeque<>();

    /**
     * Static and created once per JVM, so all subclasses share one server and one port.
     */
    private static HttpServer server;

    @Autowired
    protected OpenAILogMapper logMapper;

    @BeforeAll
    static void startServer() throws IOException {
        // Each test class triggers @BeforeAll, and this guard keeps later classes from starting a
        // second server.
        if (server != null) {
            return;
        }
        // Port 0 lets the OS choose a free port, which is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> request = new HashMap<>();
            request.put("method", exchange.getRequestMethod());
            request.put("path", exchange.getRequestURI().getPath());
            request.put("authorization", exchange.getRequestHeaders().getFirst("Authorization"));
            request.put("beta", exchange.getRequestHeaders().getFirst("OpenAI-Beta"));
            request.put("body", new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            // Taken before the request is recorded. A request with nothing queued gets 404 with
            // "{}".
            Object[] reply = REPLIES.isEmpty() ? new Object[]{404, "{}"} : REPLIES.poll();
            // Recorded before any hold, so a held reply's own request already counts when the loop
            // below waits for the next one.
            SENT.add(request);
            // A held reply goes out once the next request has come in (or after 5 s).
            for (int sent = SENT.size(), wait = 0; reply.length > 2 && SENT.size() == sent && wait < 500; wait++) {
                ThreadUtil.sleep(10);
            }
            byte[] bytes = ((String) reply[1]).getBytes(UTF_8);
            // The exact byte length is sent, which matters because Chinese text takes more than
            // one byte per character.
            exchange.sendResponseHeaders((Integer) reply[0], bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        // Each request runs on its own pooled thread, so a held reply does not block the request
        // that will release it.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // ResponsesTest swaps this property to reach a closed port, then restores it.
        System.setProperty("openai.base-url", "http://127.0.0.1:" + server.getAddress().getPort() + "/v1");
    }

    @BeforeEach
    void reset() {
        SENT.clear();
        REPLIES.clear();
        // A delete with no condition removes every log row, so each test counts only its own.
        logMapper.delete(null);
    }

    /** Queues 200 replies with these bodies. */
    protected static void reply(String... bodies) {
        for (String body : bodies) {
            // Appended in order, so the bodies serve the next requests in that order.
            REPLIES.add(new Object[]{200, body});
        }
    }

    /** Queues a 200 reply that is held until the next request has come in. */
    protected static void replyHeld(String body) {
        REPLIES.add(new Object[]{200, body, true});
    }

    protected static void replyStatus(int status, String body) {
        REPLIES.add(new Object[]{status, body});
    }

    /**
     * Parses what the index-th request sent as its body.
     */
    protected static JSONObject sentBody(int index) {
        return JSONUtil.parseObj(SENT.get(index).get("body"));
    }

    /** A completed Responses reply whose first output text is the one given. */
    protected static String completed(String text) {
        // The text is inserted unescaped, so it must not contain quotes or backslashes.
        return "{\"id\":\"resp_1\",\"object\":\"response\",\"status\":\"completed\",\"model\":\"gpt-4.1-mini\",\"tools\":[],"
                + "\"usage\":{\"total_tokens\":3},\"output\":[{\"type\":\"message\",\"content\":[{\"type\":\"output_text\",\"text\":\""
                + text + "\"}]}]}";
    }
}
