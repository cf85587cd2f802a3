package com.elnora.openai.common.constants;

/**
 * @Description 通用常量类
 */
public class CommonConstant {

    /** OpenAi 请求api 地址 */
    public static final String API_BASE_URL = "https://api.openai.com/v1";

    /**
     * OpenAi api key
     */
    public static final String API_KEY = "YOUR_OPENAI_API_KEY";

    /**
     * CLERC OpenAi api key
     */
    public static final String CLERC_API_KEY = "YOUR_CLERC_OPENAI_API_KEY";

    /** 请求的模型 */
    public static final String MODEL = "gpt-4.1-mini";
    /**
     * Kept separate from MODEL although both hold the same value, so changing one leaves the other
     * untouched.
     */
    public static final String RESPONSES_MODEL = "gpt-4.1-mini";
    /**
     * The image model is set apart from the text models above.
     */
    public static final String IMAGE_MODEL = "dall-e-2";
    /**
     * "512x512" is not among the ImageSizeEnum keys, so ImageSizeEnum.getByKey returns null for
     * this value.
     */
    public static final String IMAGE_SIZE = "512x512";

    /** token开头 */
    public static final String TOKEN_PREFIX = "Bearer ";

    /** Authorization 即 api key */
    public static final String Authorization = TOKEN_PREFIX + API_KEY;
    /** Authorization 即 CLERC api key */
    public static final String CLERC_Authorization = TOKEN_PREFIX + CLERC_API_KEY;

    /** 角色user */
    public static final String ROLE_USER = "user";

    /** 角色assistant */
    public static final String ROLE_ASSISTANT = "assistant";

    /** assistant-模块 */
    public static final String MODULE_ASSISTANT = "assistant";

    /** responsesApi-模块 */
    public static final String MODULE_RESPONSES = "responses";

    /** responsesApi-模块-图像生成 */
    public static final String MODULE_RESPONSES_IMAGE = "responses_image";

    /** responsesApi-模块-图像识别 */
    public static final String MODULE_RESPONSES_IMAGE_INPUT = "responses_image_input";

    /** images-模块 */
    public static final String MODULE_IMAGES= "images";

    /** audio-模块 */
    public static final String MODULE_AUDIO = "audio";


}
