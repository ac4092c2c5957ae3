package dalrato.conpds;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The server stand-in (stubs/server) for the tests, started once per test run on
 * 127.0.0.1:8090 (or -Dtest.server.port), serving target/test-server/files.
 */
final class CrushServer {

    static final int PORT = Integer.getInteger("test.server.port", 8090);
    static final String URL = "http://127.0.0.1:" + PORT;
    static final File DIR = new File("target/test-server").getAbsoluteFile();
    static final File FILES = new File(DIR, "files");
    private static final File USERS = new File(DIR, "users.txt");
    private static Process process;

    private CrushServer() {
    }

    /**
     * Starts the server if it is not running; only {@code deviceIds} may log in, each with itself
     * as password, as the app does.
     */
    static synchronized void start(String... deviceIds) throws Exception {
        FILES.mkdirs();
        StringBuilder users = new StringBuilder();
        for (String id : deviceIds) {
            users.append(id).append(':').append(id).append('\n');
        }
        Files.write(USERS.toPath(), users.toString().getBytes(StandardCharsets.UTF_8));
        if (process != null) return;
        process = new ProcessBuilder("java", "stubs/server/CrushFtpServer.java", "--port", String.valueOf(PORT),
                "--root", FILES.getPath(), "--users", USERS.getPath())
                .redirectErrorStream(true).redirectOutput(new File(DIR, "server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 300; i++) {
            try (Socket ignored = new Socket("127.0.0.1", PORT)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("server stand-in did not start");
    }
}
