package com.brabevex.common.javafx.gui.controls.helpers;

import javafx.collections.transformation.FilteredList;
import javafx.scene.layout.HBox;

import lombok.Getter;

/**
 * HBox carrying a FilteredList for search controls; Lombok generates getFilteredList().
 */
@Getter
public class FilterSearchHbox<T> extends HBox {
  private final FilteredList<T> filteredList;

  /**
   * Constructs an HBox with specified spacing and filtered list.
   *
   * @param spacing the spacing between HBox elements
   * @param filteredList list of generics allowed to be filtered here
   */
  public FilterSearchHbox(final int spacing, final FilteredList<T> filteredList) {
    super(spacing);

    this.filteredList = filteredList;
  }
}
