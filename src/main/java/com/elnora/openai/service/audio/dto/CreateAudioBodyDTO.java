package com.elnora.openai.service.audio.dto;

import lombok.Data;

/**
 * Audio 创建语音请求体
 */
@Data
public class CreateAudioBodyDTO {

    /** 模型 */
    private String model;

    /** 要转换为语音的文本 */
    private String input;

    /** 声音 */
    private String voice;
}
