/*
 * Gives MyBatis-Plus CRUD access to openai_log rows; the tests read them back with
 * selectList(null).
 */
package com.elnora.openai.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.elnora.openai.domain.OpenAILog;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface OpenAILogMapper extends BaseMapper<OpenAILog> {

}
