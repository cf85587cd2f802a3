/*
 * Request object for the images module: the shared OpenApiBaseRequest fields plus the create-image
 * body that ImagesAdapter validates and posts.
 */
package com.elnora.openai.service.images.request;

import com.elnora.openai.common.request.OpenApiBaseRequest;
import com.elnora.openai.service.images.dto.CreateImagesBodyDTO;

import lombok.Data;

@Data
public class ImagesRequest extends OpenApiBaseRequest {

    /**
     * 请求体
     */
    private CreateImagesBodyDTO createImagesBodyDTO;
}
