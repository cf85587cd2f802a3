/*
 * Lists image output formats, each with a lowercase format key and a display label. Lookup works
 * on either field, ignores case, and returns null instead of throwing when nothing matches.
 */
package com.elnora.openai.common.enums.imageEnums;

/**
 * @Description 图片输出格式 枚举类
 */
public enum ImageOutputFormatEnum {

    /** 图片输出格式 */
    PNG("png", "png（默认）"),
    JPEG("jpeg", "jpeg"),
    WEBP("webp", "webp");

    private String key;
    private String value;

    ImageOutputFormatEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * 根据 key 获取枚举实例
     *
     * @param key 要查找的键
     * @return 如果找到返回 ImageOutputFormatEnum 实例，否则返回 null
     */
    public static ImageOutputFormatEnum getByKey(String key) {
        for (ImageOutputFormatEnum e : ImageOutputFormatEnum.values()) {
            if (e.getKey().equalsIgnoreCase(key)) {
                return e;
            }
        }
        return null; // 如果没有找到，返回 null
    }

    // 根据 value 获取枚举实例
    public static ImageOutputFormatEnum getByValue(String value) {
        // This lookup compares the label, not the format key, and PNG's label carries extra text.
        // So getByValue("png") returns null while getByValue("jpeg") returns JPEG; use getByKey to
        // map a format string.
        for (ImageOutputFormatEnum e : ImageOutputFormatEnum.values()) {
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
