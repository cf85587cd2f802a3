/*
 * One row of the openai_log table, written once per API call. It pairs the request audit fields
 * that the request classes carry with the outcome: status code, output content and error message.
 */
package com.elnora.openai.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * @Description Ai调用日志 实体
 */
@Data
@TableName("openai_log")
public class OpenAILog {

    /**
     * The database assigns the key on insert, so a new row starts with a null id.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /** 模块名 */
    private String moduleName;

    /** 请求动作名 */
    private String actionName;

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

    /** 响应状态码 */
    private Integer responseStatus;

    /** 输出内容 */
    private String outputContent;

    /** 错误信息 */
    private String errorMessage;
}
