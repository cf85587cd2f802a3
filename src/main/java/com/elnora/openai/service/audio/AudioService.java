package com.elnora.openai.service.audio;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpResponse;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.elnora.openai.common.exceptions.AiServiceException;
import com.elnora.openai.service.audio.request.AudioRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AudioService {

    @Autowired
    public AudioAdapter audioAdapter;

    public String createSpeech(AudioRequest request) {

        // A null request or a missing body is rejected before any HTTP call is made.
        if (ObjectUtil.isEmpty(request) || ObjectUtil.isEmpty(request.getCreateAudioBodyDTO())) {
            throw new AiServiceException("入参异常！");
        }

        HttpResponse response = audioAdapter.createSpeech(request);
        JSONObject entries = JSONUtil.parseObj(response.body());

        // The status must equal "succeeded" exactly. Otherwise the response's error field goes
        // into the message.
        if (ObjectUtil.isEmpty(entries.getStr("status"))
                || !(StrUtil.equals(entries.getStr("status"), "succeeded"))) {
            throw new AiServiceException("创建图片失败: " + entries.getStr("error"));
        }

        // 获取url
        String imageUrl = entries.getJSONArray("data").getJSONObject(0).getStr("url");

        if (ObjectUtil.isEmpty(imageUrl)) {
            throw new AiServiceException("Images数据url为空，请检查请求参数是否正确");
        }
        return imageUrl;
    }

}
