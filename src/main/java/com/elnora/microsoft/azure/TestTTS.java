/*
 * Reads one line of text from the console, has Azure Speech synthesise it with a fixed voice and
 * MP3 format, and prints each word boundary that the service reports. On success it writes the
 * returned audio bytes to an MP3 file. The config and the synthesizer sit in nested
 * try-with-resources blocks, so both are closed before main returns, and failures are printed
 * rather than rethrown.
 */
package com.elnora.microsoft.azure;

import com.microsoft.cognitiveservices.speech.CancellationReason;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisCancellationDetails;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisOutputFormat;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisResult;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisWordBoundaryEventArgs;
import com.microsoft.cognitiveservices.speech.SpeechSynthesizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Scanner;
import java.util.concurrent.Future;

public class TestTTS {
    public static void main(String[] args) {
        // 替换为您的资源键和终结点（或以系统属性 speech.key、speech.endpoint 传入）。
        String speechSubscriptionKey = System.getProperty("speech.key", "YourSubscriptionKey");
        String endpointUrl = System.getProperty("speech.endpoint", "YourEndpointUrl");

        // A malformed endpoint makes new URI throw a URISyntaxException, and only the outer catch
        // sees it, so it is shown as a one-line message with no stack trace.
        try (SpeechConfig speechConfig = SpeechConfig.fromEndpoint(new URI(endpointUrl), speechSubscriptionKey)) {
            // 设置合成语音
            speechConfig.setSpeechSynthesisVoiceName("zh-CN-XiaoyanNeural");
            // 设置音频输出格式
            // 可以根据需要更改为不同的格式，例如 Riff16Khz16KbpsMonoPcm
            speechConfig.setSpeechSynthesisOutputFormat(SpeechSynthesisOutputFormat.Audio16Khz32KBitRateMonoMp3);

            // 创建语音合成器
            try (SpeechSynthesizer synthesizer = new SpeechSynthesizer(speechConfig)) {
                // 订阅 WordBoundary 事件
                synthesizer.WordBoundary.addEventListener((Object s, SpeechSynthesisWordBoundaryEventArgs e) -> {
                    // Runs once per word boundary while synthesis is in progress. The audio offset
                    // below is rounded to the nearest millisecond by adding half of 10000 ticks
                    // before dividing: 12345678 ticks gives 12350678 / 10000 = 1235 ms.
                    System.out.print("Word \"" + e.getText() + "\" | ");
                    System.out.print("Text offset " + e.getTextOffset() + " | ");
                    // getAudioOffset 返回单位为 100 纳秒，所以我们需要将其转换为毫秒
                    System.out.println("Audio offset " + ((e.getAudioOffset() + 5000L) / 10000L) + "ms");
                });

                // 让用户输入一段文本进行合成
                System.out.println("请输入你想要合成的文本...");
                System.out.print("> ");
                // If input is closed, nextLine throws, and the inner catch prints the stack trace.
                String text = new Scanner(System.in).nextLine();

                // 开始合成
                Future<SpeechSynthesisResult> task = synthesizer.SpeakTextAsync(text);
                SpeechSynthesisResult result = task.get();

                // 检查合成结果
                if (result.getReason() == ResultReason.SynthesizingAudioCompleted) {
                    System.out.println("语音合成成功，文本: [" + text + "]");
                    // 将音频数据保存到 MP3 文件
                    byte[] audioData = result.getAudioData();
                    // A relative path, resolved against the working directory; each successful run
                    // overwrites the file.
                    String filePath = "src/main/resources/audios/synthesized_audio.mp3";
                    saveAudioToFile(audioData, filePath);
                } else if (result.getReason() == ResultReason.Canceled) {
                    SpeechSynthesisCancellationDetails cancellation = SpeechSynthesisCancellationDetails.fromResult(result);
                    System.out.println("CANCELED: Reason=" + cancellation.getReason());

                    // Error code and details are printed only for error cancellations, and a
                    // result that is neither completed nor canceled prints nothing.
                    if (cancellation.getReason() == CancellationReason.Error) {
                        System.out.println("CANCELED: ErrorCode=" + cancellation.getErrorCode());
                        System.out.println("CANCELED: ErrorDetails=" + cancellation.getErrorDetails());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            System.out.println("Unexpected exception: " + ex.getMessage());
        }
    }

    /**
     * The path must have a parent directory, since getParentFile() is used without a null check.
     * An IOException is printed and swallowed, so the caller cannot tell whether the file was
     * written.
     */
    private static void saveAudioToFile(byte[] audioData, String filePath) {
        File audioFile = new File(filePath);
        audioFile.getParentFile().mkdirs(); // 确保目录存在
        try (FileOutputStream fos = new FileOutputStream(audioFile)) {
            fos.write(audioData);
            System.out.println("音频已保存到 " + filePath);
        } catch (IOException e) {
            System.out.println("保存音频文件失败: " + e.getMessage());
        }
    }
}
