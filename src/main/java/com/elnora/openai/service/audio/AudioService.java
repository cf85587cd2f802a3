/*
 * Creates speech audio through AudioAdapter and keeps it locally. It rejects a null request or
 * body and throws on any non-2xx response. Otherwise it writes the response bytes to a temp file
 * and returns that file's URI string.
 */
package com.elnora.openai.service.audio;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.http.HttpResponse;

import com.elnora.openai.common.exceptions.AiServiceException;
import com.elnora.openai.service.audio.request.AudioRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AudioService {

    @Autowired
    public AudioAdapter audioAdapter;

    public String createSpeech(AudioRequest request) {

        if (ObjectUtil.isEmpty(request) || ObjectUtil.isEmpty(request.getCreateAudioBodyDTO())) {
            throw new AiServiceException("入参异常！");
        }

        HttpResponse response = audioAdapter.createSpeech(request);

        // A success carries the audio itself; any other status carries the error body.
        if (!response.isOk()) {
            throw new AiServiceException("创建语音失败: " + response.body());
        }

        // 保存音频，获取url
        String audioUrl = FileUtil.writeBytes(response.bodyBytes(), FileUtil.createTempFile("speech", ".mp3", true)).toURI().toString();

        if (ObjectUtil.isEmpty(audioUrl)) {
            throw new AiServiceException("Images数据url为空，请检查请求参数是否正确");
        }
        return audioUrl;
    }

}
