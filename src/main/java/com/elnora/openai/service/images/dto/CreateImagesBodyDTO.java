package com.elnora.openai.service.images.dto;

import lombok.Data;

/**
 * Images 创建图片请求体
 */
@Data
public class CreateImagesBodyDTO {

    /** 模型 */
    private String model;

    /** 图片描述 */
    private String prompt;

    /** 生成数量 */
    private Integer n;

    /** 图片尺寸 */
    private String size;
}
