/*
 * Holds the OpenAI settings bound from properties under the wjs.openai prefix and builds the
 * Bearer authorization value from the key. A static check confirms that the key and the Responses
 * model are present.
 */
package com.elnora.openai.common.config;

import javax.annotation.PostConstruct;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 全局 OpenAI API 配置
 */
@Component
@ConfigurationProperties(prefix = "wjs.openai")
@Data
public class ApiConfig {

    private static final Logger log = LoggerFactory.getLogger(ApiConfig.class);

    /**
     * API秘钥 sk-xxxxxxxxxxxxxx
     */
    public String apiKey;

    /**
     * Bearer [API秘钥]~
     */
    public String authorization = "Bearer " + apiKey;

    /**
     * Assistant ID: asst_xxxxxxxxxxxxxx
     */
    public String assistantId;

    /**
     * Responses模型
     */
    public String responsesModel;

    /**
     * Images模型
     */
    public String imagesModel;

    /**
     * Images输出图像尺寸
     */
    public String imagesSize;

    /**
     * Runs once the wjs.openai properties are bound. The field initializer ran while apiKey was
     * still null and produced "Bearer null", so the value is rebuilt here, and it stays that way
     * when no key is configured.
     */
    @PostConstruct
    public void initAuthorization() {
        if (this.apiKey != null) {
            this.authorization = "Bearer " + this.apiKey;
        }
    }

    /**
     * Returns true or throws IllegalArgumentException, never false. Only apiKey and responsesModel
     * are checked, with an empty string failing the same as null, so assistantId and the image
     * settings may still be unset.
     */
    public static Boolean validate(ApiConfig apiConfig) {
        if (apiConfig == null) {
            log.error("API配置对象为空");
            throw new IllegalArgumentException("API配置对象不能为空");
        }

        if (apiConfig.getApiKey() == null || apiConfig.getApiKey().isEmpty()) {
            log.error("API Key不能为空");
            throw new IllegalArgumentException("API配置对象不能为空");
        }

        if (apiConfig.getResponsesModel() == null || apiConfig.getResponsesModel().isEmpty()) {
            log.error("Responses模型不能为空");
            throw new IllegalArgumentException("API配置对象不能为空");
        }

        return true;
    }

}
