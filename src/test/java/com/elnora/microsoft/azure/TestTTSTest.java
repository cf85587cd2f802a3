/*
 * Runs TestTTS.main end to end against a node process serving stubs/speech.js. It feeds one line
 * on standard input and checks the printed word boundaries, the success message and the saved
 * audio file.
 */
package com.elnora.microsoft.azure;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * TestTTS through the real Speech SDK against stubs/speech.js (its packages installed by .ci/run).
 */
@ExtendWith(OutputCaptureExtension.class)
class TestTTSTest {

    /**
     * The fixed path the run writes to; deleted afterwards so a later run cannot pass on an old
     * file.
     */
    private static final File AUDIO = new File("src/main/resources/audios/synthesized_audio.mp3");

    @Test
    void printsEachWordBoundaryAndSavesTheAudio(CapturedOutput output) throws Exception {
        // Asks the OS for a free port, then closes the socket so the node process can bind it.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // redirectErrorStream merges stderr into stdout, so the first line read below can come
        // from either stream.
        Process speech = new ProcessBuilder("node", "stubs/speech.js", String.valueOf(port)).redirectErrorStream(true).start();
        // Kept so the original standard input can be restored however the test ends.
        InputStream stdin = System.in;
        try {
            // waits for the stand-in's "listening" line
            new BufferedReader(new InputStreamReader(speech.getInputStream(), UTF_8)).readLine();
            // Set before main runs so the synthesis connects to the local process on the chosen
            // port.
            System.setProperty("speech.key", "test-key");
            System.setProperty("speech.endpoint", "ws://127.0.0.1:" + port + "/cognitiveservices/websocket/v1");
            // One line of input ending in a newline. Its two words are separated by a space.
            System.setIn(new ByteArrayInputStream("你好 世界\n".getBytes(UTF_8)));
            TestTTS.main(new String[0]);

            assertTrue(output.getOut().contains("Word \"你好\" | Text offset 0 | Audio offset 0ms"));
            // Text offsets count characters: 你=0, 好=1, space=2, 世=3, so 世界 starts at 3.
            assertTrue(output.getOut().contains("Word \"世界\" | Text offset 3 | Audio offset 2ms"));
            assertTrue(output.getOut().contains("语音合成成功，文本: [你好 世界]"));
            // The saved file holds the received audio bytes, which here decode to the two words
            // joined without the space.
            assertEquals("你好世界", new String(Files.readAllBytes(AUDIO.toPath()), UTF_8));
        } finally {
            // Restores stdin, stops the node process and removes the file even when an assertion
            // fails.
            System.setIn(stdin);
            speech.destroy();
            AUDIO.delete();
        }
    }
}
