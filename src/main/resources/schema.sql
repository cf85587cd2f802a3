CREATE TABLE IF NOT EXISTS openai_log (
    id              BIGINT AUTO_INCREMENT PRIMARY KEY,
    module_name     VARCHAR(64),
    action_name     VARCHAR(64),
    request_url     VARCHAR(512),
    request_method  VARCHAR(16),
    model           VARCHAR(64),
    input_content   LONGTEXT,
    call_time       DATETIME,
    response_time   DATETIME,
    response_status INT,
    output_content  LONGTEXT,
    error_message   LONGTEXT
);
