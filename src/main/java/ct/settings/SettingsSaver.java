/*
 * Loads the cluster list lazily from a JSON file in the build's config folder and writes it back
 * whole after every add, replace or remove. All public methods are synchronized on the instance,
 * and each change goes through getClustersConfig, so the file is read before it is first modified.
 * Writes go to a temporary sibling that then replaces the file. An unreadable file is copied aside
 * before an empty list takes its place.
 */
package ct.settings;

import app.buildinfo.BuildInfo;

import com.brabevex.common.javafx.logic.exception.CtFxException;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClustersConfig;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import ct.logging.AppLogger;

import jakarta.inject.Inject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import lombok.extern.slf4j.Slf4j;

/**
 * The configured clusters, kept as JSON (clusters.json) in the app's config folder: read on first
 * use, written by save(). The passwords are written as entered; they are masked only where the
 * configuration is shown.
 */
@Slf4j
public class SettingsSaver {

    private static final String FILE_NAME = "clusters.json";

    /**
     * Unknown JSON keys are skipped on read, so they are dropped by the next save; the output is
     * indented.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .enable(SerializationFeature.INDENT_OUTPUT);

    /**
     * file() and save() both need this, so nothing here works before injection.
     */
    @Inject
    private BuildInfo buildInfo;

    private ClustersConfig clustersConfig;

    public synchronized ClustersConfig getClustersConfig() {
        if (clustersConfig == null) {
            clustersConfig = read(file());
        }
        return clustersConfig;
    }

    public synchronized void save() throws CtFxException {
        ClustersConfig config = getClustersConfig();
        // Stamps the file with the running build's version on each save.
        config.setVersion(String.valueOf(buildInfo.version));
        Path file = file();
        try {
            // The config folder may not exist yet on a first run.
            Files.createDirectories(file.getParent());
            Path temp = file.resolveSibling(FILE_NAME + ".tmp");
            MAPPER.writeValue(temp.toFile(), config);
            // Writing the temporary file first leaves the old clusters.json in place if
            // serialization fails partway.
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new CtFxException("Could not save the clusters to " + file, e);
        }
    }

    /**
     * Adds the cluster, or replaces the saved one with the same id, and saves.
     */
    public synchronized void saveCluster(ClusterContext cluster) throws CtFxException {
        var clusters = getClustersConfig().getClusters();
        int index = indexOf(cluster);
        if (index < 0) {
            clusters.add(cluster);
        } else {
            clusters.set(index, cluster);
        }
        save();
    }

    public synchronized void removeCluster(ClusterContext cluster) throws CtFxException {
        int index = indexOf(cluster);
        if (index >= 0) {
            getClustersConfig().getClusters().remove(index);
            save();
        }
    }

    private int indexOf(ClusterContext cluster) {
        var clusters = getClustersConfig().getClusters();
        for (int i = 0; i < clusters.size(); i++) {
            // Clusters are matched by id alone, so an edited cluster with the same id replaces its
            // saved entry.
            if (clusters.get(i).getId().equals(cluster.getId())) {
                return i;
            }
        }
        return -1;
    }

    private static ClustersConfig read(Path file) {
        ClustersConfig config = null;
        if (Files.isRegularFile(file)) {
            try {
                config = MAPPER.readValue(file.toFile(), ClustersConfig.class);
            } catch (IOException e) {
                log.error("Could not read the clusters from {}", file, e);
                // The millisecond stamp, as in "clusters.json.<millis>.bak", keeps one copy for
                // each unreadable file met at different times.
                Path backup = file.resolveSibling(FILE_NAME + "." + System.currentTimeMillis() + ".bak");
                try {
                    Files.copy(file, backup, StandardCopyOption.REPLACE_EXISTING);
                    log.error("Kept the unreadable clusters file as {}", backup);
                } catch (IOException copyError) {
                    log.error("Could not keep a copy of {}", file, copyError);
                }
            }
        }
        // A missing or unreadable file yields an empty config; the next save then overwrites the
        // unreadable file.
        if (config == null) {
            config = new ClustersConfig();
        }
        // A file without a clusters entry would leave the list null, and callers add to this list
        // directly.
        if (config.getClusters() == null) {
            config.setClusters(new ArrayList<>());
        }
        return config;
    }

    private Path file() {
        return AppLogger.getPaths(buildInfo).getConfigDir().resolve(FILE_NAME);
    }
}
