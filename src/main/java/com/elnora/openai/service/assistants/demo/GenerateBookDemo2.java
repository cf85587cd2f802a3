/*
 * Follows the same flow as GenerateBookDemo, but the prompt sends a twenty-entry wordList in place
 * of hskLevels, and the request names a different assistant id. The prompt JSON is printed before
 * the call and the final reply after it.
 */
package com.elnora.openai.service.assistants.demo;

import cn.hutool.json.JSONUtil;

import com.elnora.openai.Main;
import com.elnora.openai.service.assistants.AssistantService;
import com.elnora.openai.service.assistants.request.AssistantRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.boot.SpringApplication;

public class GenerateBookDemo2 {

    public static void main(String[] args) throws InterruptedException {

        // Arrays.asList gives a fixed-size list, so entries can be replaced with set but not added
        // or removed. JSONUtil writes it into the prompt as a JSON array of strings.
        List<String> wordList = Arrays.asList(
                "我", "上学", "开心", "老师", "同学", "学习", "玩耍", "书包", "教室", "课间",
                "课本", "铅笔", "黑板", "课桌", "椅子", "操场", "图书馆", "音乐课", "美术课", "体育课"
        );

        Map<String, Object> prompt = new HashMap<>();
        prompt.put("limit", 400);
        prompt.put("pageCount", 2);
        prompt.put("wordList", wordList);
        prompt.put("summary", "写一个适合5岁小朋友的关于上学的故事");

        System.out.println(JSONUtil.toJsonStr(prompt));
        AssistantRequest request = new AssistantRequest();
        request.setApiKey("YOUR_OPENAI_API_KEY");
        request.setAssistantId("YOUR_ASSISTANT_ID_2");
        request.setPrompt(JSONUtil.toJsonStr(prompt));

        AssistantService assistantService = SpringApplication.run(Main.class, args).getBean(AssistantService.class);
        String res = assistantService.singleChat(request);
        System.out.println("===>返回最终结果：" + res);
    }

}
