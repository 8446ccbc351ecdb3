/*
 * Wraps the partition check combo box in an info field, whose info pop-over explains that all
 * partitions or only a chosen subset can be searched.
 */
package com.brabevex.kafkio.gui.cluster.topic;

import com.brabevex.common.javafx.gui.controls.InfoFieldBase;
import com.brabevex.kafkio.logic.kafka.pt.model.PartitionModel;

import javafx.collections.ObservableList;

public class InfoInternalPartitionCheckComboBox extends InfoFieldBase<InternalPartitionCheckComboBox> {

    /**
     * Field initializers run after the super constructor, so this holds the combo box created in
     * the constructor call below.
     */
    private final InternalPartitionCheckComboBox partitionBox = super.getField();

    public InfoInternalPartitionCheckComboBox() {
        this(null);
    }

    public InfoInternalPartitionCheckComboBox(ObservableList<PartitionModel> partitions) {
        super(new InternalPartitionCheckComboBox(partitions), "info-combobox");
        this.setTextContentForInfoPopOver("You can search all partitions, or limit to a selection.");
    }
}
