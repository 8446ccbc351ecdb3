package testsupport;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Path;

/**
 * The real Kafka broker (localhost:9092) and Kafka Connect worker (localhost:8083) the tests talk
 * to; started through .ci/kafka when they are not running yet.
 */
public final class LocalServers {

    private LocalServers() {
    }

    /**
     * The bootstrap servers of the local broker.
     */
    public static synchronized String kafka() {
        ensure(9092);
        return "localhost:9092";
    }

    /**
     * The REST URL of the local Connect worker.
     */
    public static synchronized String connect() {
        ensure(8083);
        return "http://localhost:8083";
    }

    private static void ensure(int port) {
        if (listening(port)) {
            return;
        }
        try {
            Process process = new ProcessBuilder("bash", Path.of(".ci", "kafka").toString(), "start")
                    .inheritIO().start();
            if (process.waitFor() != 0 || !listening(port)) {
                throw new IllegalStateException("The local Kafka servers did not start (bash .ci/kafka start)");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("localhost", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
