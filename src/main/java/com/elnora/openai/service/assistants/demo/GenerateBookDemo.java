/*
 * Runs one book-generation call by hand. It builds a prompt map with limit, pageCount, hskLevels
 * and summary and prints it as JSON. It then sends that JSON string, with an API key and assistant
 * id, through AssistantService.singleChat and prints the reply.
 */
package com.elnora.openai.service.assistants.demo;

import cn.hutool.json.JSONUtil;

import com.elnora.openai.Main;
import com.elnora.openai.service.assistants.AssistantService;
import com.elnora.openai.service.assistants.request.AssistantRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.SpringApplication;

public class GenerateBookDemo {

    public static void main(String[] args) throws InterruptedException {
        Map<String, Object> prompt = new HashMap<>();
        prompt.put("limit", 400);
        prompt.put("pageCount", 2);
        prompt.put("hskLevels", Arrays.asList(5,6,7));
        prompt.put("summary", "写一个适合5岁小朋友的关于上学的故事");

        System.out.println(JSONUtil.toJsonStr(prompt));
        AssistantRequest request = new AssistantRequest();
        request.setApiKey("YOUR_OPENAI_API_KEY");
        request.setAssistantId("YOUR_ASSISTANT_ID");
        request.setPrompt(JSONUtil.toJsonStr(prompt));

        // The Spring context from Main has to start before the call, so that AssistantService
        // comes out of the container with its dependencies injected rather than being built with
        // new.
        AssistantService assistantService = SpringApplication.run(Main.class, args).getBean(AssistantService.class);
        String res = assistantService.singleChat(request);
        System.out.println("===>返回最终结果：" + res);
    }

}
