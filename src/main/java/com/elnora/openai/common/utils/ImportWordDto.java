package com.elnora.openai.common.utils;

import com.alibaba.excel.annotation.ExcelIgnore;

import lombok.Data;

/**
 * HSK 单词导入实体，按列顺序读取：text、level、hskLevel
 */
@Data
public class ImportWordDto {

    /** 单词信息（JSON 字符串，含 Simplified 字段） */
    private String text;

    /** 等级 */
    private String level;

    /** HSK 等级 */
    private String hskLevel;

    /** 单词（由 text 中的 Simplified 解析得到） */
    @ExcelIgnore
    private String word;
}
