/*
 * Names the single supported chat model and finds it by key or by value without regard to case.
 * Both lookups return null when nothing matches or the argument is null, so callers must check for
 * null.
 */
package com.elnora.openai.common.enums;

/**
 * @Description Ai 模型枚举类
 */
public enum OpenAiModelEnum {

    /** gpt-4.1-mini 模型 */
    GPT_4_1_MINI("gpt-4.1-mini", "gpt-4.1-mini");


    private String key;
    private String value;

    OpenAiModelEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    // 根据 key 获取枚举实例
    public static OpenAiModelEnum getByKey(String key) {
        // Key and value hold the same text, so getByKey and getByValue accept the same inputs; for
        // example, "GPT-4.1-MINI" finds GPT_4_1_MINI in either lookup.
        for (OpenAiModelEnum e : OpenAiModelEnum.values()) {
            if (e.getKey().equalsIgnoreCase(key)) {
                return e;
            }
        }
        return null; // 如果没有找到，返回 null
    }

    // 根据 value 获取枚举实例
    public static OpenAiModelEnum getByValue(String value) {
        for (OpenAiModelEnum e : OpenAiModelEnum.values()) {
            if (e.getValue().equalsIgnoreCase(value)) {
                return e;
            }
        }
        return null; // 如果没有找到，返回 null
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
