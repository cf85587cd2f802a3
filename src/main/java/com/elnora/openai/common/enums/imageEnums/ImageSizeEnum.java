package com.elnora.openai.common.enums.imageEnums;

/**
 * @Description 图片尺寸 枚举类
 */
public enum ImageSizeEnum {

    /** 正方形 */
    SQUARE("1024x1024", "正方形"),
    LANDSCAPE("1536x1024", "横向"),
    PORTRAIT("1024x1536", "纵向"),
    AUTO("auto", "默认");

    private String key;
    private String value;

    ImageSizeEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * 根据 key 获取枚举实例
     *
     * @param key 要查找的键
     * @return 如果找到返回 ImageSizeEnum 实例，否则返回 null
     */
    public static ImageSizeEnum getByKey(String key) {
        // Keys are width x height, so "1536x1024" is LANDSCAPE. Ignoring case lets "1024X1024"
        // still match SQUARE.
        for (ImageSizeEnum e : ImageSizeEnum.values()) {
            if (e.getKey().equalsIgnoreCase(key)) {
                return e;
            }
        }
        return null; // 如果没有找到，返回 null
    }

    // 根据 value 获取枚举实例
    public static ImageSizeEnum getByValue(String value) {
        // A miss or null input returns null.
        for (ImageSizeEnum e : ImageSizeEnum.values()) {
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
