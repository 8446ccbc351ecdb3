/*
 * Immutable result of the schema delete dialog: the delete scope or a cancel, an optional version
 * number, and whether the delete is hard rather than soft.
 */
package com.brabevex.kafkio.gui.cluster.schemaregistry.delete;

import lombok.Getter;

@Getter
public final class DeleteOptions {
    public enum DeleteMode {
        CANCEL,
        ALL,
        LATEST,
        VERSION
    }

    private final DeleteMode mode;
    /**
     * Left null by the two-argument constructor; the dialog sets it only for VERSION mode.
     */
    private final Integer version;
    private final boolean hardDelete;

    /**
     * Creates options without a specific version.
     * @param mode of deletion
     */
    public DeleteOptions(DeleteMode mode, boolean hardDelete) {
        this(mode, null, hardDelete);
    }

    public DeleteOptions(DeleteMode mode, Integer version, boolean hardDelete) {
        this.mode = mode;
        this.version = version;
        this.hardDelete = hardDelete;
    }
}
