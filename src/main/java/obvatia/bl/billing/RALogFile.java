package obvatia.bl.billing;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;

/** The log of a run: one line per write, with its time and level (1 information, 3 error). */
public class RALogFile {
    private final Path path;

    public RALogFile(Path path) {
        this.path = path;
    }

    /**
     * Each call opens, appends and closes the file. CREATE makes the file when it is missing, and
     * an I/O failure is rethrown unchecked.
     */
    public void write(String text, int level) {
        try {
            // Line format: time, level and text, separated by single spaces.
            Files.writeString(path, LocalDateTime.now() + " " + level + " " + text + System.lineSeparator(),
                    StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
