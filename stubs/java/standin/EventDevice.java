package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

/**
 * The stand-in event device: the file, named by MIEVENT_DEV, that stubs/mievent appends each event to.
 */
public final class EventDevice {
    private static final Path PATH = Paths.get(System.getenv("MIEVENT_DEV"));

    private EventDevice() {
    }

    public static void clear() throws IOException {
        Files.deleteIfExists(PATH);
    }

    public static List<String> lines() throws IOException {
        return Files.exists(PATH) ? Files.readAllLines(PATH) : Collections.emptyList();
    }
}
