package ct.serde;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.kafkio.logic.kafka.client.ConsumerClient;
import com.brabevex.kafkio.logic.kafka.client.MessagePoller;
import com.brabevex.kafkio.logic.kafka.client.MessageProducer;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.logic.kafka.pt.model.SchemaFormat;
import com.brabevex.kafkio.logic.kafka.pt.model.TopicMessageDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;

import ct.kafka.AdminClientProvider;
import ct.schemaregistry.SchemaRegistryClient;
import ct.serde.Serdes.SerdeRole;
import ct.settings.KafkaSettings;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.NewTopic;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testsupport.LocalServers;

/**
 * The Schema Registry serdes against the stand-in in stubs/ and the local broker.
 */
class SchemaRegistrySerdesTest {

    private static final String TOPIC = "serde-orders-" + UUID.randomUUID();
    private static final String SCHEMA = "{\"type\":\"record\",\"name\":\"Order\",\"namespace\":\"shop\",\"fields\":["
            + "{\"name\":\"id\",\"type\":\"long\"},{\"name\":\"note\",\"type\":[\"null\",\"string\"],\"default\":null},"
            + "{\"name\":\"item\",\"type\":[\"null\",{\"type\":\"record\",\"name\":\"Item\",\"fields\":[{\"name\":\"sku\",\"type\":\"string\"}]}]}]}";

    private static Process registry;
    private static ClusterContext cc;
    private static Admin admin;
    private static final Serdes serdes = new Serdes();

    @BeforeAll
    static void start() throws Exception {
        KafkaSettings.use(KafkaSettings::new);
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        registry = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                Path.of("stubs", "schemaregistry", "SchemaRegistryStub.java").toString(), String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("localhost", port)) {
                break;
            } catch (IOException notYet) {
                Thread.sleep(200);
            }
        }
        ClusterProperties properties = new ClusterProperties();
        properties.setName("serde");
        properties.setBootstrapServers(LocalServers.kafka());
        properties.getConfluentSchemaRegistrySecurity().setUseSchemaRegistry(true);
        properties.getConfluentSchemaRegistrySecurity().setUrl("http://localhost:" + port);
        cc = new ClusterContext(properties);
        admin = Admin.create(AdminClientProvider.clientProperties(properties));
        admin.createTopics(List.of(new NewTopic(TOPIC, 1, (short) 1))).all().get();
    }

    @AfterAll
    static void stop() throws Exception {
        KafkaSettings.use(KafkaSettings::new);
        admin.deleteTopics(Set.of(TOPIC)).all().get();
        admin.close();
        registry.destroy();
    }

    @Test
    void avroProducedWithASubjectIsBrowsedDecoded() throws Exception {
        String subject = TOPIC + "-value";
        int id = new SchemaRegistryClient(cc).register(subject, SchemaFormat.AVRO, SCHEMA);
        new MessageProducer(serdes).prepareSend(cc, TOPIC, null, Map.of(), Serdes.STRING, Map.of(), "k",
                Serdes.AVRO, Map.of(Serdes.SUBJECT, subject), "{\"id\": ${counter}, \"item\": {\"sku\": \"A-1\"}}",
                true, 1, 7).execute();

        TopicMessageDTO m;
        try (ConsumerClient client = new ConsumerClient(cc, TOPIC, serdes)) {
            client.setStartMode(ConsumerClient.StartMode.EARLIEST);
            client.seek(null);
            m = new MessagePoller().fetch(new BackgroundTask<>(), client, cc, new DumpSettings(TOPIC, Map.of(), null))
                    .getValue().records().getFirst().getMessage();
        }
        assertEquals(0, m.getValueBytes()[0]);
        assertEquals("{\"id\":7,\"note\":null,\"item\":{\"Item\":{\"sku\":\"A-1\"}}}", m.getContent());
        assertEquals(List.of(Serdes.AVRO, Map.of("type", "AVRO", "schemaId", id), "k", Serdes.STRING),
                List.of(m.getValueSerde(), m.getValueDeserializeProperties(), m.getKey(), m.getKeySerde()));
        // reproducing it picks the subject again
        assertEquals(Map.of(Serdes.SUBJECT, subject),
                serdes.suggestParameters(cc, TOPIC, SerdeRole.VALUE, m.getValueSerde(), m.getValueDeserializeProperties()));

        KafkaSettings settings = new KafkaSettings();
        settings.setAvroShowNulls(false);
        settings.setAvroShowFullyQualifiedNames(true);
        KafkaSettings.use(() -> settings);
        assertEquals("{\"id\":7,\"item\":{\"shop.Item\":{\"sku\":\"A-1\"}}}",
                serdes.read(cc, Serdes.STRING, TOPIC, m.getValueBytes()).text());
    }

    @Test
    void anUnknownMagicByteIsShownRaw() {
        byte[] bytes = {1, 0, 0, 0, 1, 'x'};
        assertEquals(new Serdes.Deserialized("\u0001\u0000\u0000\u0000\u0001x", Serdes.STRING, Map.of()),
                serdes.read(cc, Serdes.STRING, TOPIC, bytes));
    }
}
