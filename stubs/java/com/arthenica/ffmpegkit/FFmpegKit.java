// Stand-in for FFmpegKit's FFmpegKit: hands the command on to the system's ffmpeg program
// (Debian package ffmpeg) as a process on a background thread.
package com.arthenica.ffmpegkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegKit {
    /**
     * Runs ffmpeg with the arguments asynchronously; reports the output time it reaches (read from
     * its -progress output) and then its exit code.
     */
    public static void executeWithArgumentsAsync(String[] arguments, FFmpegSessionCompleteCallback completeCallback,
                                                 StatisticsCallback statisticsCallback) {
        // Runs the system's ffmpeg as a process; FFmpegKit runs it in-process and passes session
        // and statistics objects.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-nostats", "-progress", "pipe:1"));
        command.addAll(Arrays.asList(arguments));
        new Thread(() -> {
            int rc;
            try {
                Process process = new ProcessBuilder(command)
                        .redirectError(ProcessBuilder.Redirect.INHERIT).start();
                try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = out.readLine()) != null) {
                        // out_time_us is the output position in microseconds ("N/A" before the first frame)
                        if (line.startsWith("out_time_us=") && !line.endsWith("N/A")) {
                            statisticsCallback.apply(Long.parseLong(line.substring(12)) / 1000);
                        }
                    }
                }
                rc = process.waitFor();
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
                rc = 1;
            }
            completeCallback.apply(rc);
        }, "ffmpeg").start();
    }
}
