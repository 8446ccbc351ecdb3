/*
 * Exposes an observable list as a ListBinding whose value is always that same list. Binding to the
 * source invalidates the binding on every change, so its dependents recompute.
 */
package com.brabevex.common.javafx.gui.util;

import javafx.collections.ObservableList;

/**
 * List binding that follows the given list.
 */
public class ListBinding<E> extends javafx.beans.binding.ListBinding<E> {

	private final ObservableList<E> source;

	public ListBinding(final ObservableList<E> source) {
		this.source = source;
		bind(source);
	}

	@Override
	protected ObservableList<E> computeValue() {
		return source;
	}
}
