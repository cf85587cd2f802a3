/*
 * Boots the Spring application and builds a one-image create request from the given prompt. It
 * sends that request straight to ImagesAdapter and prints the URL of the first generated image.
 * Because it bypasses ImagesService, it repeats that service's success check here.
 */
package com.elnora.openai.service.images.demo;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.http.HttpResponse;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.elnora.openai.Main;
import com.elnora.openai.common.exceptions.AiServiceException;
import com.elnora.openai.service.images.ImagesAdapter;
import com.elnora.openai.service.images.dto.CreateImagesBodyDTO;
import com.elnora.openai.service.images.request.ImagesRequest;

import org.springframework.boot.SpringApplication;

/**
 * 为一个给定的文本提示创建一个图像
 */
public class CreateImagesDemo {

    public static void run(String prompt){
        // Each run starts a full application context just to obtain the adapter bean.
        ImagesAdapter imagesAdapter = SpringApplication.run(Main.class).getBean(ImagesAdapter.class);
        ImagesRequest request = new ImagesRequest();
        // Keys must match CreateImagesBodyDTO property names for toBean to fill them; no apiKey is
        // set, so the configured authorization is sent.
        JSONObject requestBody = new JSONObject();
        requestBody.set("model", "dall-e-2");
        requestBody.set("prompt", prompt);
        requestBody.set("n", 1);
        requestBody.set("size", "512x512");
        request.setCreateImagesBodyDTO(requestBody.toBean(CreateImagesBodyDTO.class));
        HttpResponse httpResponse = imagesAdapter.createImages(request);
        JSONObject entries = JSONUtil.parseObj(httpResponse.body());
        // As in ImagesService, a success carries "created" and "data"; the error field is put into
        // the message otherwise.
        if (ObjectUtil.isEmpty(entries.getStr("created")) || ObjectUtil.isEmpty(entries.getStr("data"))){
            throw new AiServiceException("创建图片失败: " + entries.getStr("error"));
        }
        // Only the first element of data is read, which matches n = 1; if that item has no url,
        // the next check throws.
        String imageUrl = entries.getJSONArray("data").getJSONObject(0).getStr("url");
        if (ObjectUtil.isEmpty(imageUrl)){
            throw new AiServiceException("生成的图片URL为空");
        }
        System.out.println("生成的图片URL: " + imageUrl);
    }
}
