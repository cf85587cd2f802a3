/*
 * Wraps ImagesAdapter for callers that want the image result as a JSON string. It rejects a
 * missing request or body, sends the call, and accepts the reply only if it carries both "created"
 * and "data".
 */
package com.elnora.openai.service.images;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.http.HttpResponse;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.elnora.openai.common.exceptions.AiServiceException;
import com.elnora.openai.service.images.request.ImagesRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ImagesService {
    @Autowired
    public  ImagesAdapter imagesAdapter;

    public String createImage(ImagesRequest request) {
        if (ObjectUtil.isEmpty(request) || ObjectUtil.isEmpty(request.getCreateImagesBodyDTO())){
            throw new AiServiceException("入参异常！");
        }
        HttpResponse response = imagesAdapter.createImages(request);
        JSONObject entries = JSONUtil.parseObj(response.body());
        // On success the parsed object is re-serialized rather than the raw body being returned;
        // any reply missing either field is thrown with its full JSON.
        if (ObjectUtil.isNotEmpty(entries.getStr("created")) && ObjectUtil.isNotEmpty(entries.getStr("data"))){
            return JSONUtil.toJsonStr(entries);
        } else {
            throw new AiServiceException("创建图片失败: " + entries);
        }
    }
}
