/*
 * Sends one fixed question about a five-year-old starting school, with empty instructions, through
 * the ResponsesService bean taken from a freshly started Spring context. It prints the question
 * and the string that the service's chat returns.
 */
package com.elnora.openai.service.responses.demo;

import cn.hutool.json.JSONObject;

import com.elnora.openai.Main;
import com.elnora.openai.service.responses.ResponsesService;
import com.elnora.openai.service.responses.request.ResponsesApiRequest;

import org.springframework.boot.SpringApplication;

public class ResponsesQuickStart {
  public static void main(String[] args) throws InterruptedException {
    ResponsesService responsesService = SpringApplication.run(Main.class, args).getBean(ResponsesService.class);
    String question = "帮我生成一则100字左右关于5岁孩童上学的故事！";


    ResponsesApiRequest request = new ResponsesApiRequest();
    JSONObject requestBody = new JSONObject();
    requestBody.set("model","gpt-4.1-mini");
    requestBody.set("input",question);
    // An empty string, so the model gets no system guidance.
    requestBody.set("instructions","");
    request.setRequestBodyDTO(requestBody.toBean(ResponsesApiRequest.RequestBodyDTO.class));

    // The service returns the reply text directly, so no response parsing is done here.
    String result = responsesService.chat(request);
    System.out.println("问题是==============>");
    System.out.println(question);
    System.out.println("问题的回复=============>");
    System.out.println(result);
  }
}
