/*
 * Waits until a Kafka broker answers a cluster description with at least one node, for a CI
 * script; the arguments are the bootstrap servers, a limit in seconds and the broker's process id.
 * Each round first checks that process, then asks the admin client, then sleeps half a second.
 * Exit status 0 means ready, 1 means the limit passed and 2 means the broker process is gone.
 */
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.AdminClientConfig;

// Usage: java -cp CLASSPATH BrokerReady.java BOOTSTRAP SECONDS BROKER_PID
public class BrokerReady {
    public static void main(String[] args) throws Exception {
        // nanoTime is monotonic, so clock changes cannot stretch or cut the wait, but a round that
        // starts just before the deadline can still take its full three seconds.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(Long.parseLong(args[1]));
        long pid = Long.parseLong(args[2]);
        try (Admin admin = Admin.create(Map.of(
                AdminClientConfig.BOOTSTRAP_SERVERS_CONFIG, args[0],
                AdminClientConfig.REQUEST_TIMEOUT_MS_CONFIG, 3000,
                AdminClientConfig.DEFAULT_API_TIMEOUT_MS_CONFIG, 3000))) {
            while (System.nanoTime() < deadline) {
                // A pid with no process handle also counts as gone, so a broker that died before
                // the first check ends the wait at once with status 2.
                if (ProcessHandle.of(pid).map(p -> !p.isAlive()).orElse(true)) {
                    System.out.println("broker process " + pid + " is gone");
                    System.exit(2);
                }
                try {
                    var nodes = admin.describeCluster().nodes().get(3, TimeUnit.SECONDS);
                    if (!nodes.isEmpty()) {
                        System.out.println("broker ready: " + nodes);
                        return;
                    }
                } catch (Exception e) {
                    System.out.println("not ready: " + e);
                }
                Thread.sleep(500);
            }
        }
        System.out.println("broker not ready in time");
        System.exit(1);
    }
}
