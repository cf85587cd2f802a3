package com.elnora.openai.common.request;

import java.util.Date;

import lombok.Data;

/**
 * @Description OpenAi 请求基础类（请求信息 + 日志审计字段）
 */
@Data
public class OpenApiBaseRequest {

    /** API秘钥，为空时使用全局配置 */
    private String apiKey;

    /** Bearer [API秘钥] */
    private String authorization;

    /** 请求动作名 */
    private String actionName;

    /** 模块名 */
    private String moduleName;

    /** 请求URL */
    private String requestUrl;

    /** 请求方式 */
    private String requestMethod;

    /** 模型 */
    private String model;

    /** 输入内容 */
    private String inputContent;

    /** 调用时间 */
    private Date callTime;

    /** 响应时间 */
    private Date responseTime;
}
