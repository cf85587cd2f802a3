/*
 * Asks the model for a scene-by-scene story built from a fixed word list, then prints the text it
 * returns. A map of summary, scene count, word limit and word list is serialized and sent as the
 * input, with Chinese instructions that explain those fields. Spring is started to get the
 * ResponsesAdapter and ApiConfig beans. The raw HTTP body is then parsed by hand to pull out the
 * generated text.
 */
package com.elnora.openai.service.responses.demo;

import cn.hutool.http.HttpResponse;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.elnora.openai.Main;
import com.elnora.openai.common.config.ApiConfig;
import com.elnora.openai.service.responses.ResponsesAdapter;
import com.elnora.openai.service.responses.request.ResponsesApiRequest;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

//基于response api 按给定单词列表生成分场景的故事
public class GenerateBookByResponsesDemo {


  public static void main(String[] args) throws InterruptedException {
    // The instructions name the four input keys and require every word or punctuation mark to be
    // joined by underscores, so the printed result comes back pre-segmented.
    String prompt = "你将接收用户输入的 JSON 格式请求，结构如下：\n"
        + "1. `summary`: 故事主题概述，简要描述用户想要的故事类型。\n"
        + "2. `pageCount`: 故事中的场景数量，按场景生成对应的段落。\n"
        + "3. `limit`: 总字数限制，所有段落的字数加起来不得超过此值。\n"
        + "4. `wordList`: 可选取的单词数组。你需要根据这些单词生成故事。\n"
        + "\n"
        + "根据以上输入要求，按照以下规则生成一个符合要求的故事：\n"
        + "- 故事按场景进行换行，每个场景作为一个段落。\n"
        + "- 每个段落中，90%的单词需要从给定的 `wordList` 中选用。10%的单词可以是任意的普通词语，比如的、了、嗯等等。\n"
        + "- 需要用下划线（_）连接每个词或单词，进行分词标识。\n"
        + "- 所有段落合起来的总字数不能超过 `limit` 限制。\n"
        + "- 请确保故事内容与 `summary` 中的主题相关。\n"
        + "\n"
        + "# 生成文本需要特别注意：\n"
        + "1. 坚决执行从给定的单词列表（`wordList`）中选择单词生成内容，只允许5%-10%的误差。\n"
        + "2. 遵循分词标识规则，每个单词或标点符号之间用下划线（_）连接。\n"
        + "3. 确保生成的内容符合场景要求，不要生成不相关的内容。\n"
        + "4. 生成字数不超过 `limit` 限制。";

    Map<String, Object> input = new HashMap<>();
    input.put("limit",400);
    input.put("pageCount",2);
    List<String> wordList = Arrays.asList(
        "我", "上学", "开心", "老师", "同学", "学习", "玩耍", "书包", "教室", "课间",
        "课本", "铅笔", "黑板", "课桌", "椅子", "操场", "图书馆", "音乐课", "美术课", "体育课"
    );

    input.put("wordList",wordList);
    input.put("summary","写一个适合5岁小朋友的关于上学的故事");
    // Shows the exact input JSON before the Spring context starts.
    System.out.println(JSONUtil.toJsonStr(input));

    ConfigurableApplicationContext context = SpringApplication.run(Main.class, args);
    ResponsesAdapter adapter = context.getBean(ResponsesAdapter.class);
    ResponsesApiRequest request = new ResponsesApiRequest();
    // The authorization from the ApiConfig bean is set on the request itself, because the adapter
    // is called directly.
    request.setAuthorization(context.getBean(ApiConfig.class).getAuthorization());
    JSONObject requestBody = new JSONObject();
    requestBody.set("model", "gpt-4.1-mini");
    // The input map goes in as a JSON string, not a nested object, so the model receives its
    // structure as plain text.
    requestBody.set("input",JSONUtil.toJsonStr(input));
    requestBody.set("instructions",prompt);
    request.setRequestBodyDTO(requestBody.toBean(ResponsesApiRequest.RequestBodyDTO.class));

    HttpResponse response = adapter.chat(request);
    String bodyStr = response.body();
    // Hutool returns null when "output" is missing, so an error body fails on the next line.
    JSONArray arr = JSONUtil.parseObj(bodyStr).getJSONArray("output");
    // Only the first content entry of the first output item is read; anything after it is ignored.
    String result = arr.getJSONObject(0).getJSONArray("content").getJSONObject(0).getStr("text");
    System.out.println("======");
    System.out.println(result);
    System.out.println("======");
    System.out.println(new String(result.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8));
  }
}
