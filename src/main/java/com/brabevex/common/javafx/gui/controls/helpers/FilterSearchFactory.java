/*
 * Builds text fields for filtering and searching, each with a regex toggle placed inside the
 * field. createFilterSearchBoxWithPredicate wraps a list in a FilteredList, and createFilterField
 * binds that list's predicate. The binding is rebuilt when a synthetic boolean flips, which
 * happens after a 200 ms pause in typing or on a regex toggle change, or when any extra dependency
 * changes. createSearchBox does no filtering; it debounces edits and toggle changes and hands the
 * regex state to a callback. appendButtonToField and styleSearchBar place the toggle beside the
 * field's existing right-hand node and let the field stretch across the bar.
 */
package com.brabevex.common.javafx.gui.controls.helpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import com.brabevex.common.javafx.gui.icon.IconSet;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import org.controlsfx.control.textfield.CustomTextField;
import org.controlsfx.control.textfield.TextFields;
import org.reactfx.util.FxTimer;
import org.reactfx.util.Timer;

public final class FilterSearchFactory {

    /**
     * Creates a TextField bound to the given FilteredList. The field filters on the provided field property by converting
     * that property to a String using the given searchField.
     */
    private static <T> CustomTextField createFilterField(final FilteredList<T> filteredList, final Supplier<Boolean> fieldSupplier,
                                                         final Function<T, String> searchField, final Function<T, Boolean> skip,
                                                         final BooleanProperty regexEnabled,
                                                         final Observable... extraDependencies) {
        final CustomTextField textField = (CustomTextField) TextFields.createClearableTextField();
        textField.setPromptText("Filter...");

        // Its value means nothing; only the flip matters. Each flip invalidates the predicate
        // binding below, because the text property itself is not one of the binding's
        // dependencies.
        final SimpleBooleanProperty predicateState = new SimpleBooleanProperty(false);
        // There is one cache per field. It is reset on every debounce and every toggle change, so
        // it only saves a recompile when an extra dependency alone triggers the rebuild.
        final RegexCache regexCache = new RegexCache();

        // FxTimer is a specialized Timer that runs the callback on the JavaFX thread, so the Runnable passed in
        // can safely update JavaFX nodes without wrapping in Platform.runLater().
        final Timer debounceTimer = FxTimer.create(Duration.ofMillis(200), () -> {
            predicateState.set(!predicateState.get());
            regexCache.reset();
        });

        textField.textProperty().addListener((obs, oldVal, newVal) -> debounceTimer.restart());

        if (regexEnabled != null) {
            // A regex mode change rebuilds the predicate at once, without the debounce delay.
            regexEnabled.addListener((obs, oldVal, newVal) -> {
                regexCache.reset();
                predicateState.set(!predicateState.get());
            });
        }

        // Build dependencies: all external Observables PLUS our synthetic predicateState.
        // predicateState is flipped by the debounce timer after typing and whenever regex mode changes,
        // which forces the predicate to be rebuilt.
        final Observable[] allDependencies = Arrays.copyOf(extraDependencies, extraDependencies.length + 1);
        allDependencies[allDependencies.length - 1] = predicateState;

        filteredList.predicateProperty().bind(Bindings.createObjectBinding(() -> {
            final String filterText = textField.textProperty().get();
            // && binds tighter than ||, so the filter is active when the text is non-empty or when
            // the supplier reports true. Otherwise the predicate is null, and a FilteredList with
            // a null predicate shows every item.
            if (filterText != null && !filterText.isEmpty() || fieldSupplier != null && fieldSupplier.get()) {
                final boolean regexActive = regexEnabled != null && regexEnabled.get();
                // With the supplier true and the text empty, the text becomes "". The empty
                // pattern and contains("") then keep every item whose search string is non-null
                // and that passes skip.
                final String text = filterText != null ? filterText : "";
                if (regexActive) {
                    final Pattern pattern = regexCache.compileCached(text);
                    if (pattern != null) {
                        return item -> {
                            final String s = searchField.apply(item);
                            // An item is kept only if its string is non-null, the pattern is found
                            // somewhere in it, and skip is null or returns true for it. The match
                            // is case-sensitive because no flags are given.
                            if (s != null && pattern.matcher(s).find() && (skip == null || skip.apply(item))) {
                                return true;
                            }
                            return false;
                        };
                    } else {
                        // An invalid pattern hides every item. For example, typing "(" empties the
                        // list until the group is closed.
                        return item -> false;
                    }
                } else {
                    // Both sides are lowercased with Locale.ROOT for a case-insensitive substring
                    // match, so the filter "Err" matches "server ERROR".
                    final String lower = text.toLowerCase(Locale.ROOT);
                    return item -> {
                        final String s = searchField.apply(item);
                        if (s != null && s.toLowerCase(Locale.ROOT).contains(lower) && (skip == null || skip.apply(item))) {
                            return true;
                        }
                        return false;
                    };
                }
            } else {
                return null;
            }
        }, allDependencies));

        return textField;
    }

    @SuppressWarnings("unchecked")
    public static SimpleSearchHbox createSearchBox(final Consumer<Boolean> onSearch) {
        final ToggleButton regexToggle = createRegexToggle();

        final BooleanProperty regexEnabled = regexToggle.selectedProperty();
        final CustomTextField customTextField = (CustomTextField) TextFields.createClearableTextField();
        customTextField.setPromptText("Filter...");

        final SimpleBooleanProperty predicateState = new SimpleBooleanProperty(false);

        // FxTimer is a specialized Timer that runs the callback on the JavaFX thread, so the Runnable passed in
        // can safely update JavaFX nodes without wrapping in Platform.runLater().
        final Timer debounceTimer = FxTimer.create(Duration.ofMillis(200), () -> {
            onSearch.accept(regexEnabled.get());
        });

        customTextField.textProperty().addListener((obs, oldVal, newVal) -> debounceTimer.restart());

        if (regexEnabled != null) {
            // Here toggle changes go through the same 200 ms debounce as typing, unlike in
            // createFilterField.
            regexEnabled.addListener((obs, oldVal, newVal) -> debounceTimer.restart());
        }

        customTextField.setPromptText("Filter...");
        customTextField.setId("searchField");
        appendButtonToField(customTextField, regexToggle);

        return styleSearchBar(new SimpleSearchHbox(3, customTextField, regexToggle), customTextField);
    }

    public static ToggleButton createRegexToggle() {
        final ToggleButton regexToggle = IconSet.REGEX.createToggleButton();
        regexToggle.getStyleClass().addAll("regex-toggle-button");

        // subscribe calls the consumer at once with the current value, so the tooltip is set from
        // the start and is replaced on each toggle.
        regexToggle.selectedProperty().subscribe(isSelected -> {
            if (isSelected) {
                regexToggle.setTooltip(new Tooltip("Click to disable regex"));
            } else {
                regexToggle.setTooltip(new Tooltip("Click to enable regex"));
            }
        });
        return regexToggle;
    }

    /**
     * Creates a search bar (HBox) with a TextField bound to a FilteredList over the given list. The filter is applied based
     * on the field extracted from each item using the given searchField.
     */
    public static <T> FilterSearchHbox<T> createFilterSearchBox(final String placeholder, final ObservableList<T> sourceList,
                                                                final Function<T, String> searchField, final Observable... extraDependencies) {
        // With no supplier and no skip function, filtering applies only while the field holds
        // text.
        return createFilterSearchBoxWithPredicate(placeholder, sourceList, null, searchField, null, extraDependencies);
    }

    /**
     * Creates a search bar (HBox) with a TextField bound to a FilteredList over the given list. The filter is applied based
     * on the field extracted from each item.
     */
    public static <T> FilterSearchHbox<T> createFilterSearchBoxWithPredicate(final String text, final ObservableList<T> list,
                                                                             final Supplier<Boolean> initialFieldSupplier,
                                                                             final Function<T, String> searchField,
                                                                             final Function<T, Boolean> skip,
                                                                             final Observable... extraDependencies) {
        // The returned bar carries this filtered view, not the source list.
        final FilteredList<T> filteredList = new FilteredList<>(list);
        final ToggleButton regexToggle = createRegexToggle();
        final CustomTextField filterField = createFilterField(filteredList, initialFieldSupplier, searchField, skip,
                regexToggle.selectedProperty(), extraDependencies);
        // The caller's text replaces the "Filter..." prompt set inside createFilterField.
        filterField.setPromptText(text);
        filterField.setId("searchField");
        appendButtonToField(filterField, regexToggle);
        return styleSearchBar(new FilterSearchHbox<>(3, filteredList), filterField);
    }

    /**
     * Wraps the field's current right-hand node, the clear button for clearable fields, together
     * with the button in an HBox. The field must already have a right node, since adding null to
     * children throws. Calling this twice nests the boxes.
     */
    public static void appendButtonToField(final CustomTextField textField, final ToggleButton button) {
        final Node right = textField.getRight();
        final HBox box = new HBox(1);
        box.getChildren().addAll(right, button);
        box.setAlignment(Pos.CENTER);
        textField.setRight(box);
    }

    private static <T extends HBox> T styleSearchBar(final T filterBar, final TextField filterField) {
        // The field is added after any children the bar's constructor placed, and Hgrow ALWAYS
        // lets it take the remaining width.
        filterBar.getChildren().addAll(filterField);
        HBox.setHgrow(filterField, Priority.ALWAYS);
        filterBar.setAlignment(Pos.CENTER);
        filterBar.getStyleClass().add("filter-bar");
        filterBar.setSpacing(3);
        return filterBar;
    }

    //Used to avoid recompiling if it is same.
    public static final class RegexCache {
        private String source;

        private Pattern compiled;

        public final Pattern compileCached(final String regex) {
            if (regex.equals(source) && compiled != null) {
                return compiled;
            }

            try {
                compiled = Pattern.compile(regex);
                source = regex;
                return compiled;
            } catch (final PatternSyntaxException ignore) {
                return null;
            }
        }

        /**
         * Forces the next compileCached call to compile even when given the same string.
         */
        public final void reset() {
            source = null;
            compiled = null;
        }
    }
}
