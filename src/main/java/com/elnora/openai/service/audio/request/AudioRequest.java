/*
 * Request for speech creation, made of the base request fields plus the JSON body that
 * AudioAdapter posts; Lombok generates its accessors.
 */
package com.elnora.openai.service.audio.request;

import com.elnora.openai.common.request.OpenApiBaseRequest;
import com.elnora.openai.service.audio.dto.CreateAudioBodyDTO;
import lombok.Data;

@Data
public class AudioRequest extends OpenApiBaseRequest {

    /**
     * 请求体信息
     */
    private CreateAudioBodyDTO createAudioBodyDTO;

}
