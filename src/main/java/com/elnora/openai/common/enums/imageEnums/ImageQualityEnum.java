package com.elnora.openai.common.enums.imageEnums;

/**
 * @Description 图片质量 枚举类
 */
public enum ImageQualityEnum {

    /** 图片质量 */
    LOW("low", "低"),
    MEDIUM("medium", "中"),
    HIGH("high", "高"),
    AUTO("auto", "默认");

    private String key;
    private String value;

    ImageQualityEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * 根据 key 获取枚举实例
     *
     * @param key 要查找的键
     * @return 如果找到返回 ImageQualityEnum 实例，否则返回 null
     */
    public static ImageQualityEnum getByKey(String key) {
        // The match ignores case. A miss or null input returns null.
        for (ImageQualityEnum e : ImageQualityEnum.values()) {
            if (e.getKey().equalsIgnoreCase(key)) {
                return e;
            }
        }
        return null; // 如果没有找到，返回 null
    }

    // 根据 value 获取枚举实例
    public static ImageQualityEnum getByValue(String value) {
        // The values are Chinese labels, so getByValue("高") returns HIGH and "默认" returns AUTO.
        for (ImageQualityEnum e : ImageQualityEnum.values()) {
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
