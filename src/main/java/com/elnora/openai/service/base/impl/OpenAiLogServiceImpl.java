/*
 * Spring service that implements OpenAiLogService by passing each log straight to the injected
 * OpenAILogMapper's insert, with no validation or transformation.
 */
package com.elnora.openai.service.base.impl;

import com.elnora.openai.domain.OpenAILog;
import com.elnora.openai.mapper.OpenAILogMapper;
import com.elnora.openai.service.base.OpenAiLogService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class OpenAiLogServiceImpl implements OpenAiLogService {

    @Resource
    private OpenAILogMapper logMapper;

    @Override
    public void saveLog(OpenAILog log) {
        logMapper.insert(log);
    }
}
