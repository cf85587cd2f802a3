/*
 * Lists each remote call the program makes as a constant holding an action name, a full URL and an
 * HTTP method, and finds a constant again from a name or a URL. getUrl reads the openai.base-url
 * system property on every call and puts its value in place of the fixed base address, so the base
 * can be redirected without editing the constants. Both lookups compare without regard to case and
 * throw IllegalArgumentException when nothing matches.
 */
package com.elnora.openai.common.enums;

import com.elnora.openai.common.constants.CommonConstant;

/**
 * @Description Ai 请求二级目录枚举类（请求URL加 请求方式）
 */
public enum AIRequestApiEnum {

    /** 文字对话相关的请求URL( 对话问答的 二级请求&请求方式 ) --------------*/
    // Responses 对话问答
    CREATE_MODEL_RESPONSES("CREATE_MODEL_RESPONSES", "https://api.openai.com/v1/responses", "POST"),

    // Responses 单模态图像识别（文本生成）
    CREATE_RESPONSES_IMAGE_INPUT("CREATE_RESPONSES_IMAGE_INPUT", "https://api.openai.com/v1/responses", "POST"),

    // Responses 单模态图像生成
    CREATE_RESPONSES_IMAGE("CREATE_RESPONSES_IMAGE", "https://api.openai.com/v1/responses", "POST"),

    // 【Assistants API】 Assistants资源
    CREATE_ASSISTANT("CREATE_ASSISTANT", "https://api.openai.com/v1/assistants", "POST"),
    /**
     * This constant has the same URL as CREATE_ASSISTANT and differs only in method, so fromUrl on
     * this URL returns CREATE_ASSISTANT, the earlier constant.
     */
    LIST_ASSISTANTS("LIST_ASSISTANTS", "https://api.openai.com/v1/assistants", "GET"),
    /**
     * The {} marker stays in the URL that getUrl returns, so the caller has to replace it with the
     * path id before sending.
     */
    RETRIEVE_ASSISTANT("RETRIEVE_ASSISTANT", "https://api.openai.com/v1/assistants/{}", "GET"),
    MODIFY_ASSISTANT("MODIFY_ASSISTANT", "https://api.openai.com/v1/assistants/{}", "POST"),
    DELETE_ASSISTANT("DELETE_ASSISTANT", "https://api.openai.com/v1/assistants/{}", "DELETE"),

    // 【Assistants API】Threads资源
    CREATE_THREAD("CREATE_THREAD", "https://api.openai.com/v1/threads", "POST"),
    RETRIEVE_THREAD("RETRIEVE_THREAD", "https://api.openai.com/v1/threads/{}", "GET"),
    DELETE_THREAD("DELETE_THREAD", "https://api.openai.com/v1/threads/{}", "DELETE"),

    // 【Assistants API】Messages资源
    CREATE_MESSAGES("CREATE_MESSAGES", "https://api.openai.com/v1/threads/{}/messages", "POST"),
    LIST_MESSAGES("LIST_MESSAGES", "https://api.openai.com/v1/threads/{}/messages", "GET"),

    // 【Assistants API】Runs资源
    CREATE_RUN("CREATE_RUN", "https://api.openai.com/v1/threads/{}/runs", "POST"),
    /**
     * This URL has two {} markers, in path order: the thread id comes first and the run id second.
     */
    RETRIEVE_RUN("RETRIEVE_RUN", "https://api.openai.com/v1/threads/{}/runs/{}", "GET"),


    // 【Fine-tuning】Jobs资源
    CREATE_FINE_TUNING_JOB("CREATE_FINE_TUNING_JOB", "https://api.openai.com/v1/fine_tuning/jobs", "POST"),
    LIST_FINE_TUNING_JOBS("LIST_FINE_TUNING_JOBS", "https://api.openai.com/v1/fine_tuning/jobs", "GET"),
    RETRIEVE_FINE_TUNING_JOB("RETRIEVE_FINE_TUNING_JOB", "https://api.openai.com/v1/fine_tuning/jobs/{}", "GET"),

    // Files
    UPLOAD_FILE("UPLOAD_FILE", "https://api.openai.com/v1/files", "POST"),

    // Images
    CREATE_IMAGES("CREATE_IMAGES", "https://api.openai.com/v1/images/generations", "POST"),
    RETRIEVE_EDITS("RETRIEVE_EDITS", "https://api.openai.com/v1/images/edits", "POST"),

    // Audio
    CREATE_SPEECH("CREATE_SPEECH", "https://api.openai.com/v1/audio/speech", "POST"),
    CREATE_TRANSCRIPTION("CREATE_TRANSCRIPTION", "https://api.openai.com/v1/audio/transcriptions", "POST");


    /**
     * Each action name is the same as its constant's own name, so fromActionName("create_thread")
     * finds CREATE_THREAD.
     */
    private String actionName;
    private String url;
    private String method;

    AIRequestApiEnum(String actionName, String url, String method) {
        this.actionName = actionName;
        this.url = url;
        this.method = method;
    }

    // 根据actionName 获取枚举实例
    public static AIRequestApiEnum fromActionName(String actionName) {
        for (AIRequestApiEnum requestEnum : values()) {
            // equalsIgnoreCase returns false for a null argument, so a null name matches nothing
            // and reaches the exception.
            if (requestEnum.getActionName().equalsIgnoreCase(actionName)) {
                return requestEnum;
            }
        }
        throw new IllegalArgumentException("No matching OpenApiRequestEnum for action name: " + actionName);
    }

    // 根据URL 获取枚举实例
    public static AIRequestApiEnum fromUrl(String url) {
        for (AIRequestApiEnum requestEnum : values()) {
            // The argument is compared with getUrl(), which is the rewritten URL, so it must carry
            // the base currently set by openai.base-url. The three Responses constants share one
            // URL, so a lookup on that URL always yields CREATE_MODEL_RESPONSES.
            if (requestEnum.getUrl().equalsIgnoreCase(url)) {
                return requestEnum;
            }
        }
        throw new IllegalArgumentException("No matching OpenApiRequestEnum for URL: " + url);
    }


    public String getActionName() {
        return actionName;
    }

    // 系统属性 openai.base-url 可替换基础地址，默认 CommonConstant.API_BASE_URL
    public String getUrl() {
        // With no property set, the default equals the base, so the URL comes back unchanged. With
        // the property set to another base, RETRIEVE_RUN becomes that base followed by
        // /threads/{}/runs/{}.
        return url.replace(CommonConstant.API_BASE_URL, System.getProperty("openai.base-url", CommonConstant.API_BASE_URL));
    }

    public String getMethod() {
        return method;
    }
}
