/*
 * Reads text files line by line, trimming each line, and returns the lines as a list, as one
 * newline-joined string, or as just the first line. Read failures are logged at debug level and
 * yield whatever was read before the failure. Callers therefore get an empty list or an empty
 * string, never an exception or null.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class FileUtil {

    private static final String TAG = FileUtil.class.getName();

    public static String loadAsString(String filePath) {
        List<String> lines = loadLines(filePath);
        StringBuilder builder = new StringBuilder();
        for (String currentLine : lines) {
            builder.append(currentLine);
            // A newline follows every line including the last, so a missing or empty file gives an
            // empty string.
            builder.append("\n");
        }
        return builder.toString();
    }

    public static String loadFirstLine(String filePath) {
        List<String> lines = loadLines(filePath, true);
        if (lines != null && !lines.isEmpty()) {
            return lines.get(0);
        }
        return "";
    }

    public static List<String> loadLines(String filePath) {
        return loadLines(filePath, false);
    }

    /**
     * With stopAfterFirstLine set, reading ends after one line, so loadFirstLine does not read the
     * rest of the file.
     */
    private static List<String> loadLines(String filePath, boolean stopAfterFirstLine) {
        List<String> fileContents = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(new File(filePath)));
            String currentLine;
            while ((currentLine = reader.readLine()) != null) {
                fileContents.add(currentLine.trim());
                if (stopAfterFirstLine) {
                    break;
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "Could not read file: " + filePath);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return fileContents;
    }
}
