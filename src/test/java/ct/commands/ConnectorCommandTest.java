/*
 * Drives a restart command against a stub Connect worker built on the JDK HTTP server, so the test
 * chooses the status codes returned when the command reads the connector back. The handler takes
 * one code from readAnswers for each plain read and counts those reads, while POST, status and
 * topics requests always succeed. setUp starts the server and points a cluster at it. On the FX
 * thread it then builds the injector, a DialogService proxy that records shown errors and answers
 * yes, and a connectors table. Each test queues codes, calls restart, then checks the errors, the
 * model and the read count; reset clears the shared static state before each test.
 */
package ct.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.airhacks.afterburner.injection.Injector;
import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiInitializer;
import com.brabevex.kafkio.gui.WindowHelper;
import com.brabevex.kafkio.gui.cluster.connect.table.ConnectorsTable;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorDTO;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorState;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;
import com.brabevex.kafkio.model.cluster.Security;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import testsupport.Fx;

/**
 * How a connector command reads the connector back after its Connect call, with a local HTTP
 * server in the place of the Connect worker, so that its answers to the read can be chosen.
 */
class ConnectorCommandTest {

    /**
     * Status codes for the next plain GET reads, taken in order; once the queue is empty, reads
     * answer 200. It is a concurrent queue because the server thread polls it while the test
     * thread fills it.
     */
    static final Queue<Integer> readAnswers = new ConcurrentLinkedQueue<>();
    /**
     * Counts only plain connector reads, not POST, status or topics calls, so a test can assert
     * how many tries the command made.
     */
    static final AtomicInteger reads = new AtomicInteger();
    /**
     * Messages of the exceptions passed to showExceptionWithDetail; restart's wait loop stops as
     * soon as one is added.
     */
    static final List<String> errors = new CopyOnWriteArrayList<>();
    static HttpServer worker;
    static ClusterContext cluster;
    static AppContext context;
    static ConnectorsTable table;

    @BeforeAll
    static void setUp() throws Exception {
        // Port 0 lets the OS pick a free port; the chosen port is read back from getAddress when
        // the URL is built.
        worker = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        worker.createContext("/connectors/", exchange -> {
            // Splitting "/connectors/settling/status" gives "", "connectors", "settling",
            // "status", so index 2 is the connector name and a fourth element names a
            // sub-resource.
            String[] path = exchange.getRequestURI().getPath().split("/");
            String name = path[2];
            int status = 200;
            String body = "";
            if (exchange.getRequestMethod().equals("POST")) {
                // POST, the restart call itself, answers 204 with an empty body.
                status = 204;
            } else if (path.length == 4 && path[3].equals("status")) {
                // Status always reports RUNNING, which is the state the read-back connector must
                // show in the model.
                body = "{\"name\":\"" + name + "\",\"connector\":{\"state\":\"RUNNING\"},\"tasks\":[],\"type\":\"source\"}";
            } else if (path.length == 4 && path[3].equals("topics")) {
                body = "{\"" + name + "\":{\"topics\":[]}}";
            } else {
                // Every other path counts as a read of the connector itself; a queued code such as
                // 404 gives an error body whose message is "not now".
                reads.incrementAndGet();
                Integer answer = readAnswers.poll();
                status = answer == null ? 200 : answer;
                body = status == 200 ? "{\"name\":\"" + name + "\",\"config\":{},\"tasks\":[],\"type\":\"source\"}"
                        : "{\"error_code\":" + status + ",\"message\":\"not now\"}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells the HTTP server there is no body, as a 204 requires; otherwise
            // the exact byte count is sent.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        worker.start();

        ClusterProperties properties = new ClusterProperties();
        properties.setName("connect-command-test");
        Security security = new Security();
        security.setName("worker");
        security.setUrl("http://localhost:" + worker.getAddress().getPort());
        properties.getConnect().setUse(true);
        properties.getConnect().setSecurities(List.of(security));
        cluster = new ClusterContext(properties);

        Fx.start();
        // The injector, stage and table are JavaFX objects, so they are made on the FX application
        // thread through Fx.call.
        Fx.call(() -> {
            // Clears services left behind by another test class so the injections below take
            // effect.
            Injector.forgetAll();
            new GuiInitializer();
            Stage stage = new Stage();
            // A dynamic proxy stands in for every DialogService method; for
            // showExceptionWithDetail, argument 3 is taken as the Throwable whose message is
            // recorded.
            Injector.setModelOrService(DialogService.class, (DialogService) Proxy.newProxyInstance(
                    ConnectorCommandTest.class.getClassLoader(), new Class<?>[]{DialogService.class}, (proxy, method, args) -> {
                        if (method.getName().equals("showExceptionWithDetail")) {
                            errors.add(((Throwable) args[3]).getMessage());
                        }
                        // every confirmation is answered yes
                        return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }));
            Injector.setModelOrService(WindowHelper.class, new WindowHelper(stage));
            context = Injector.instantiateModelOrService(AppContext.class);
            // The table starts on an empty sorted list, and the command under test adds the
            // connector it reads back.
            table = new ConnectorsTable(new SortedList<>(FXCollections.observableArrayList()), context, cluster);
            stage.setScene(new Scene(new StackPane(table), 400, 300));
            stage.show();
            return null;
        });
    }

    @AfterAll
    static void tearDown() {
        // Stops at once, giving exchanges still in progress zero seconds to finish.
        worker.stop(0);
        Injector.forgetAll();
    }

    @BeforeEach
    void reset() {
        // The static queue, counter and error list are shared by all tests, so they are emptied
        // before each one.
        readAnswers.clear();
        reads.set(0);
        errors.clear();
    }

    /**
     * Restarts the connector from the table, as its context menu does, and waits until the
     * connector read back is in the model or an error is shown.
     */
    private static void restart(String name) throws Exception {
        ConnectorDTO connector = new ConnectorDTO();
        connector.setName(name);
        connector.setConnectCluster("worker");
        Fx.call(() -> {
            new RestartConnectorCommand(table, context, cluster).execute(connector);
            return null;
        });
        // Polls every 100 ms for at most 150 tries, about 15 seconds, and stops early once an
        // error is recorded or the connector appears; the assertions then run on whatever state
        // was reached.
        for (int i = 0; i < 150 && errors.isEmpty() && shown(name) == null; i++) {
            Thread.sleep(100);
        }
    }

    /**
     * Reads the model on the FX thread and returns the connector with that name, or null while
     * none is there.
     */
    private static ConnectorDTO shown(String name) throws Exception {
        return Fx.call(() -> context.getConnectModel().getConnectors(cluster).stream()
                .filter(c -> c.getName().equals(name)).findFirst().orElse(null));
    }

    @Test
    void aReadThatConnectAnswersWith404Or500ForAMomentIsTriedAgain() throws Exception {
        // The first read gets 404, the second 500, and the third finds the queue empty and gets
        // 200, which is why the test expects three reads and no error.
        readAnswers.addAll(List.of(404, 500));
        restart("settling");

        assertEquals(List.of(), errors);
        assertEquals(ConnectorState.RUNNING, shown("settling").getStatus().getState());
        assertEquals(3, reads.get());
    }

    @Test
    void anyOtherErrorOfTheReadIsShownAtOnce() throws Exception {
        // A single 400 ends the command at its first read; the expected message joins the code
        // with the server's "not now" text.
        readAnswers.add(400);
        restart("refused");

        assertEquals(1, errors.size());
        assertTrue(errors.get(0).contains("400 not now"), errors.get(0));
        assertEquals(1, reads.get());
    }
}
