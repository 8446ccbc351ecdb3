/*
 * Wraps a RestEndpoint set up with the registry's media type, the Schema Registry timeouts and a
 * BearerToken header hook, and maps replies to SchemaSubjectDTO objects and lists. Construction
 * throws IOException unless isConfigured holds. subjectPath encodes subject names, while versions
 * pass through as text, so both 'latest' and numbers work.
 */
package ct.schemaregistry;

import com.brabevex.kafkio.logic.kafka.pt.model.SchemaFormat;
import com.brabevex.kafkio.logic.kafka.pt.model.SchemaSubjectDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.SchemaRegistrySecurity;
import com.fasterxml.jackson.databind.JsonNode;

import ct.rest.RestEndpoint;
import ct.settings.KafkaSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

/**
 * The Schema Registry REST calls of the program, against the registry configured for a Kafka
 * cluster (its URLs tried in turn).
 */
public class SchemaRegistryClient {

    private static final MediaType SCHEMA_REGISTRY_JSON = MediaType.get("application/vnd.schemaregistry.v1+json");

    private final RestEndpoint rest;

    public SchemaRegistryClient(ClusterContext cc) throws IOException {
        if (!isConfigured(cc)) {
            throw new IOException("No Schema Registry is configured for " + cc.getClusterProperties().getName());
        }
        SchemaRegistrySecurity security = cc.getClusterProperties().getConfluentSchemaRegistrySecurity();
        KafkaSettings timeouts = KafkaSettings.current();
        // One BearerToken per client, so its cached token is reused by every call on this
        // instance.
        this.rest = new RestEndpoint(security, SCHEMA_REGISTRY_JSON, new BearerToken(security.getOauth())::addHeaders,
                timeouts.getSchemaRegConnectTimeoutMs(), timeouts.getSchemaRegReadTimeoutMs());
    }

    /**
     * Whether the cluster has a Schema Registry switched on.
     */
    public static boolean isConfigured(ClusterContext cc) {
        SchemaRegistrySecurity security = cc.getClusterProperties().getConfluentSchemaRegistrySecurity();
        // All conditions must hold; a registry switched on with a blank URL counts as not
        // configured.
        return security != null && security.isUseSchemaRegistry() && security.getUrl() != null && !security.getUrl().isBlank();
    }

    private static String subjectPath(String subject) {
        return "/subjects/" + RestEndpoint.encode(subject);
    }

    public List<String> getSubjects() throws IOException {
        List<String> subjects = new ArrayList<>();
        JsonNode list = rest.get("/subjects");
        // A blank reply comes back as null from RestEndpoint and yields an empty list.
        if (list != null) {
            list.forEach(subject -> subjects.add(subject.asText()));
        }
        return subjects;
    }

    public List<Integer> getVersions(String subject) throws IOException {
        List<Integer> versions = new ArrayList<>();
        JsonNode list = rest.get(subjectPath(subject) + "/versions");
        if (list != null) {
            list.forEach(version -> versions.add(version.asInt()));
        }
        return versions;
    }

    /**
     * One version ("latest" or a number) of the subject, with the subject's compatibility level.
     */
    public SchemaSubjectDTO getVersion(String subject, String version) throws IOException {
        SchemaSubjectDTO dto = toDto(rest.get(subjectPath(subject) + "/versions/" + version));
        dto.setCompatibilityLevel(getCompatibility(subject));
        return dto;
    }

    /**
     * All versions of the subject, oldest first.
     */
    public List<SchemaSubjectDTO> getAllVersions(String subject) throws IOException {
        // The level is fetched once and copied to every version; n versions cost n + 2 requests:
        // config, the version list, then one per version.
        String compatibility = getCompatibility(subject);
        List<SchemaSubjectDTO> all = new ArrayList<>();
        for (Integer version : getVersions(subject)) {
            SchemaSubjectDTO dto = toDto(rest.get(subjectPath(subject) + "/versions/" + version));
            dto.setCompatibilityLevel(compatibility);
            all.add(dto);
        }
        return all;
    }

    public String getCompatibility(String subject) throws IOException {
        // defaultToGlobal=true asks the registry for the global level when the subject has none of
        // its own.
        JsonNode config = rest.get("/config/" + RestEndpoint.encode(subject) + "?defaultToGlobal=true");
        return config == null ? null : config.path("compatibilityLevel").asText(null);
    }

    private static SchemaSubjectDTO toDto(JsonNode node) {
        SchemaSubjectDTO dto = new SchemaSubjectDTO();
        // path gives a missing node instead of null, so an absent id reads as 0 and absent text
        // fields as null.
        dto.setSubject(node.path("subject").asText(null));
        dto.setId(node.path("id").asInt());
        dto.setVersion(node.path("version").asText());
        // A reply without schemaType counts as Avro, matching schemaBody, which leaves the type
        // out for Avro.
        dto.setSchemaType(node.hasNonNull("schemaType") ? SchemaFormat.fromValue(node.get("schemaType").asText()) : SchemaFormat.AVRO);
        dto.setSchema(node.path("schema").asText(null));
        return dto;
    }

    /**
     * The schema of an id, whichever subjects hold it (no subject and version set).
     */
    public SchemaSubjectDTO getSchema(int id) throws IOException {
        SchemaSubjectDTO dto = toDto(rest.get("/schemas/ids/" + id));
        // Overwrites whatever id toDto read, so the DTO carries the id that was asked for.
        dto.setId(id);
        return dto;
    }

    /**
     * The id under which the subject holds this schema text; null when it does not hold it.
     */
    public Integer lookup(String subject, SchemaFormat type, String schema) throws IOException {
        try {
            // Posting to the subject path checks for an existing registration without registering
            // anything; a 404 means the subject does not hold it.
            return rest.post(subjectPath(subject), schemaBody(type, schema)).path("id").asInt();
        } catch (RestEndpoint.RestException e) {
            if (e.getStatus() == 404) {
                return null;
            }
            throw e;
        }
    }

    /**
     * Registers the schema text as the subject's next version and returns its id.
     */
    public int register(String subject, SchemaFormat type, String schema) throws IOException {
        return rest.post(subjectPath(subject) + "/versions", schemaBody(type, schema)).path("id").asInt();
    }

    /**
     * The schema text with its type; the registry takes a schema without type as Avro.
     */
    private static Map<String, Object> schemaBody(SchemaFormat type, String schema) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("schema", schema);
        // A null type is treated like Avro and sends no schemaType.
        if (type != null && type != SchemaFormat.AVRO) {
            body.put("schemaType", type.getValue());
        }
        return body;
    }

    /**
     * Deletes all versions of the subject; a hard delete first deletes softly, as the registry asks.
     */
    public void deleteSubject(String subject, boolean hard) throws IOException {
        // If this soft delete throws, the permanent delete is not attempted.
        rest.delete(subjectPath(subject));
        if (hard) {
            rest.delete(subjectPath(subject) + "?permanent=true");
        }
    }

    /**
     * Deletes one version ("latest" or a number); a hard delete first deletes softly.
     */
    public void deleteVersion(String subject, String version, boolean hard) throws IOException {
        JsonNode deleted = rest.delete(subjectPath(subject) + "/versions/" + version);
        if (hard) {
            // The soft delete answers with the deleted version number, which replaces 'latest';
            // for example, with versions 1 to 3, deleting 'latest' removes 3 softly and then 3
            // permanently, not whatever 'latest' means afterwards.
            rest.delete(subjectPath(subject) + "/versions/" + (deleted == null ? version : deleted.asText()) + "?permanent=true");
        }
    }
}
