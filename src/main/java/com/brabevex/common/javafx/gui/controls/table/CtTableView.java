/*
 * A TableView that can follow an observable compact-mode flag. The constructors that take options
 * bind it right away: when the options carry a showCompactTables expression, the table applies its
 * current value and then applies each later change through TableSupport.setCompactMode. The
 * listener is registered through a WeakChangeListener, so the expression does not hold the table,
 * and the table keeps the listener alive in its own field. All the builder aliases set the same
 * single field.
 */
package com.brabevex.common.javafx.gui.controls.table;

import com.brabevex.common.javafx.gui.controls.helpers.TableSupport;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.TableView;

import lombok.Builder;
import lombok.Getter;

public class CtTableView <S> extends TableView<S> {
    /**
     * Constructors that take only items keep this default, whose showCompactTables is null, so
     * bindCompactMode does nothing for them.
     */
    private ObservableOptions options = ObservableOptions.builder().build();
    /**
     * The WeakChangeListener holds this lambda only weakly, so this field is the strong reference
     * that stops it being collected and silently going quiet while the table lives.
     */
    private ChangeListener<? super Boolean> compactModeListener;

    public CtTableView() {
        this(ObservableOptions.builder().build());
    }

    public CtTableView(ObservableOptions options) {
        this.options = options;
        // Must run after options is assigned, because bindCompactMode reads it.
        bindCompactMode();
    }

    public CtTableView(ObservableOptions options, ObservableList<S> items) {
        super(items);
        this.options = options;
        bindCompactMode();
    }

    public CtTableView(ObservableList<S> items) {
        super(items);
        bindCompactMode();
    }

    private void bindCompactMode() {
        // With no expression, setCompactMode is never called and the table keeps its default
        // styling.
        if (options.getShowCompactTables() != null) {
            compactModeListener = (e, o, n) -> TableSupport.setCompactMode(this, n);
            options.getShowCompactTables().addListener(new WeakChangeListener<>(compactModeListener));
            // A change listener fires only on later changes, so the current value is applied once
            // by hand.
            TableSupport.setCompactMode(this, options.getShowCompactTables().get());
        }
    }

    @Builder
    @Getter
    public static class ObservableOptions {
        private BooleanExpression showCompactTables;

        public static ObservableOptionsBuilder newBuilder() {
            return builder();
        }

        /**
         * The other names the tables set the compact-tables flag by.
         */
        public static class ObservableOptionsBuilder {
            public ObservableOptionsBuilder compactTables(BooleanExpression showCompactTables) {
                return showCompactTables(showCompactTables);
            }

            public ObservableOptionsBuilder tableOptions(BooleanExpression showCompactTables) {
                return showCompactTables(showCompactTables);
            }

            public ObservableOptionsBuilder tableSettings(BooleanExpression showCompactTables) {
                return showCompactTables(showCompactTables);
            }

            public ObservableOptionsBuilder withOptions(BooleanExpression showCompactTables) {
                return showCompactTables(showCompactTables);
            }

            public ObservableOptionsBuilder withTableOptions(BooleanExpression showCompactTables) {
                return showCompactTables(showCompactTables);
            }

            public ObservableOptionsBuilder withTableStyle(BooleanExpression showCompactTables) {
                return showCompactTables(showCompactTables);
            }

            public ObservableOptionsBuilder displayMode(BooleanExpression showCompactTables) {
                return showCompactTables(showCompactTables);
            }
        }
    }

    /**
     * The options under the name one table uses.
     */
    public static class Options {
        public static ObservableOptions.ObservableOptionsBuilder newBuilder() {
            return ObservableOptions.builder();
        }
    }
}
