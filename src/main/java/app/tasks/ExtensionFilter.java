/*
 * Names a group of file extensions; getGlobPatterns maps each one to a glob in order, so "txt"
 * becomes "*.txt".
 */
package app.tasks;

import java.util.List;
import java.util.stream.Collectors;

public interface ExtensionFilter {
    List<String> getExtensions();
    String getName();

    default List<String> getGlobPatterns() {
        return getExtensions()
                .stream()
                .map(ext -> "*." + ext)
                .collect(Collectors.toList());
    }
}
