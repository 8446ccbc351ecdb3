package com.brabevex.common.javafx.gui.util;

import com.tobiasdiez.easybind.EasyBind;
import com.tobiasdiez.easybind.Subscription;

import java.util.List;
import java.util.function.Consumer;

import com.brabevex.common.javafx.logic.l10n.Localizer;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.StringBinding;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.scene.Node;

/**
 * Helper methods for creating JavaFX bindings.
 */
public final class BindingUtils {

	/**
	 * Bind the visibility of a pseudo-class so that it applies when the bound {@link ObservableValue} is true and not otherwise.
	 * @param  node   The node whose pseudo-class state is changed.
	 * @param  pc     The pseudo-class.
	 * @param  binder The {@link ObservableValue} that decides whether the pseudo-class shall be applied.
	 * @return        A {@link Subscription} for removing the binding.
	 */
	public static Subscription bindPseudoClass(final Node node, final PseudoClass pc, final ObservableValue<? extends Boolean> binder) {
		final Consumer<Boolean> setter = b -> node.pseudoClassStateChanged(pc, b);
		final Subscription subscription = EasyBind.subscribe(binder, setter);
		// Applies the current value directly, so the pseudo-class state matches the binder as soon
		// as this method returns.
		setter.accept(binder.getValue());
		return subscription;
	}

	/**
	 * A two-way binding that synchronizes a list with an {@link ObservableValue}.
	 * @param  <E>           The type of list elements.
	 * @param  <V>           The type of {@link ObservableValue} elements.
	 * @param  observableListImpl The {@link ObservableList} implementation.
	 * @param  source        The master observable value.
	 * @param  targetSetter  Receives the source value initially and whenever it changes.
	 * @param  listGetter    Receives the list whenever it changes.
	 */
	public static <E, V> void syncList(
		final ObservableList<E>  observableListImpl,
		final ObservableValue<V> source,
		final Consumer<V>        targetSetter,
		final Consumer<List<E>>  listGetter
	) {
		final ChangeSyncListener<E, V> listener = new ChangeSyncListener<>(observableListImpl, source, targetSetter, listGetter);
		// The first push happens before the listeners are attached. List changes made by this call
		// therefore never reach listGetter.
		targetSetter.accept(source.getValue());
		observableListImpl.addListener(listener);
		source.addListener(listener);
	}

	/**
	 * Creates a {@link StringBinding} that joins two {@link Number} {@link ObservableValue}s as "{@code N + of + MAX}"
	 * where {@code N} is the {@code number}-parameter and {@code MAX} the {@code total}-parameter,
	 * which are joined by the language-specific of-string.
	 * @param  number The numerator.
	 * @param  total  The denominator.
	 * @return        The new binding.
	 */
	public static StringBinding rangeText(final ObservableValue<Number> number, final ObservableValue<Number> total) {
		// Recomputed whenever either value changes. A null value renders as "null". For example, 3
		// and 10 give "3 of 10" when the "of" text is the English word.
		return Bindings.createStringBinding(() -> String.valueOf(number.getValue()) + " " + Localizer.localize("of") + " " + String.valueOf(total.getValue()), new Observable[]{number, total});
	}

	/**
	 * A {@link BooleanBinding} implementation where the value never changes.
	 * Should only be used if the value is immutable.
	 * @param  value The value of this binding.
	 * @return       The new binding.
	 */
	public static BooleanBinding constantBoolean(final boolean value) {
		// There are no dependencies, so the binding is never invalidated and computeValue runs at
		// most once.
		return new BooleanBinding() {
			@Override
			protected final boolean computeValue() {
				return value;
			}
		};
	}

	public static ListBinding wrapList(final ObservableList observableList) {
		return new ListBinding<>(observableList);
	}

	public static <T> Subscription subscribe(ObservableValue<T> observableValue, Consumer<? super T> consumer) {
		// Only later changes reach the consumer, not the current value. The returned subscription
		// removes exactly this listener.
		ChangeListener<T> listener = (obs, oldValue, newValue) -> consumer.accept(newValue);
		observableValue.addListener(listener);
		return () -> observableValue.removeListener(listener);
	}

	private static final class ChangeSyncListener<E, V> implements ChangeListener<V>, ListChangeListener<E> {

		private final ObservableList<E>  list;
		private final ObservableValue<V> value;
		private final Consumer<V>        valueConsumer;
		private final Consumer<List<E>>  listConsumer;

		/**
		 * One flag is shared by both directions. While either consumer runs, changes it causes on
		 * the other side are ignored, so list and value cannot update each other in a loop.
		 */
		private boolean updating = false;

		public ChangeSyncListener(
			final ObservableList<E>  list,
			final ObservableValue<V> value,
			final Consumer<V>        valueConsumer,
			final Consumer<List<E>>  listConsumer
		) {
			this.list          = list;
			this.value         = value;
			this.valueConsumer = valueConsumer;
			this.listConsumer  = listConsumer;
		}

		@Override
		public final void changed(final ObservableValue<? extends V> observable, final V oldValue, final V newValue) {
			if(!updating) {
				try {
					updating = true;
					valueConsumer.accept(newValue);
				} finally {
					// Reset in finally so that a consumer that throws does not leave the sync
					// switched off for good.
					updating = false;
				}
			}
		}

		@Override
		public final void onChanged(final ListChangeListener.Change<? extends E> change) {
			if(!updating) {
				try {
					updating = true;
					// Hands over the whole list after the change, not the change details.
					listConsumer.accept(list);
				} finally {
					updating = false;
				}
			}
		}
	}
}
