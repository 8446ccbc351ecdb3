package com.brabevex.common.javafx.gui;

import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.gui.util.CtMaskerPane;
import com.brabevex.common.javafx.gui.util.FxRunner;
import com.brabevex.common.javafx.gui.util.TaskRunner;
import com.brabevex.common.util.ThreadUtils;
import com.google.common.base.Stopwatch;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimaps;

import app.tasks.BackgroundTasks;

import impl.org.controlsfx.ImplUtils;
import impl.org.controlsfx.skin.DecorationPane;

import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.DialogPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HeaderBar;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.util.Subscription;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * Manages the masker panes that cover the main window and the open dialogs
 * while background tasks are running.
 */
@Slf4j
public class MaskerManager {
    private final TaskRunner taskRunner;
    /**
     * One future per task, so masking several panes for the same task submits it to the task
     * runner only once. The entry is removed when that task ends.
     */
    private final ConcurrentHashMap<BackgroundTask<?>, Future<?>> futuresByTask = new ConcurrentHashMap<>();
    @Getter
    private final CtMaskerPane maskerPane;
    /**
     * Guards the check-then-act sequences on entriesByPane: the empty check and put on the FX
     * thread, and the remove and inspect on a background thread.
     */
    private final Lock lock = new ReentrantLock();

    /**
     * Entries per masker pane, kept in arrival order. The pane shows its first entry and is hidden
     * once its list becomes empty. Duplicate equal entries are kept and removed one at a time.
     */
    private final ListMultimap<CtMaskerPane, MaskerEntry> entriesByPane = Multimaps.synchronizedListMultimap(ArrayListMultimap.create());
    private final DialogStageFactory stageProvider;

    public <T> MaskerManager(TaskRunner taskRunner, DialogStageFactory stageProvider) {
        this.taskRunner = taskRunner;
        this.stageProvider = stageProvider;
        maskerPane = new CtMaskerPane();
        maskerPane.setId("mainMasterPane");
        maskerPane.setVisible(false);
    }

    /**
     * Masks the origin window, the main window and all other open dialog stages.
     *
     * @param originWindow The window the task originates from
     * @param message Message to display
     * @param task Background task that will trigger unmasking
     */
    public synchronized void maskWindow(Window originWindow, String message, BackgroundTask<?> task) {
        // The origin window's root gets a masker that allows cancelling. A null window or a window
        // without a scene is skipped.
        Optional.ofNullable(originWindow)
                .map(Window::getScene)
                .map(Scene::getRoot)
                .ifPresent(rootPane -> maskParentPane(rootPane, message, task, true));

        // This check requires the main masker pane to be attached to a scene, because getScene()
        // is dereferenced here.
        if (maskerPane.getScene().getWindow() != originWindow)
            maskMainWithCancel(message, task, false);

        // Other open dialogs are masked too, but without cancelling, so the task can only be
        // cancelled from its origin.
        for (Stage dialogStage : stageProvider.getOpenStages())
            if (dialogStage != originWindow)
                Optional.ofNullable(ToolbarButtons.rootOf(dialogStage))
                        .ifPresent(rootPane -> maskParentPane(rootPane, message, task, false));
    }

    /**
     * Shows the masker pane for a given container; for use with non-root
     * containers.
     *
     * @param parent Parent pane
     * @param text Text to display
     * @param task Task that can be cancelled
     */
    public synchronized void maskParent(Parent parent, String text, BackgroundTask<?> task) {
        maskParentPane(parent, text, task, false);
    }

    /**
     * Shows the masker pane for a given pane.
     *
     * @param parentPane The pane to mask
     * @param text  Text to display
     * @param task  Task that can be cancelled
     * @param isMainWindow Whether the pane belongs to the origin window; its masker allows cancelling
     */
    public synchronized void maskParentPane(Parent parentPane, String text, BackgroundTask<?> task, boolean isMainWindow) {
        // The subscription has to unsubscribe itself after the first non-null scene. The handle
        // may not exist yet when the callback first runs, so these two holders carry state across
        // the subscribe call.
        AtomicReference<Subscription> subscriptionRef = new AtomicReference<>();
        AtomicBoolean invoked = new AtomicBoolean();

        // subscribe calls the consumer at once with the current scene. If the scene is already
        // set, masking is scheduled before subscribe returns.
        Subscription subscription = parentPane.sceneProperty().subscribe(scene -> {
            if (scene == null) {
                log.warn("pane's scene is null, waiting until available: {} / pane ID: {} / content: {}", parentPane,
                        parentPane.getId(), text);
                return;
            }

            // If the handle is set, the scene arrived later, so unsubscribe here. Otherwise the
            // call was the immediate one, and the flag tells the code below to unsubscribe.
            if (subscriptionRef.get() != null) {
                subscriptionRef.get().unsubscribe();
                invoked.set(false);
            } else invoked.set(true);

            // The scene graph is changed on the FX thread, whichever thread called this method.
            Platform.runLater(() -> {
                // the pane to mask (for a dialog pane, add to scene's root, not dialog)
                Parent parentNode = parentPane;
                if (parentPane instanceof DialogPane dialog) {
                    if (dialog.getScene() == null)
                        throw new IllegalStateException("DialogPane must have a scene; are you providing a replaced dialog?");
                    if (dialog.getScene() != null && !dialog.getScene().getWindow().isShowing())
                        throw new IllegalStateException("DialogPane must be showing before showing masker pane");

                }
                // Climb to the topmost node. After a first masking this is the injected
                // DecorationPane, which is then found and reused instead of being wrapped again.
                while (parentNode.getParent() != null)
                    parentNode = parentNode.getParent();

                // see if there already is a decorator injected
                DecorationPane decorationPane = findAncestorDecorationPane(parentNode);

                if (decorationPane == null) {
                    // there wasn't, so create one, inject it as the scene's root
                    // and set its root to the current root
                    decorationPane = new DecorationPane();
                    decorationPane.setAlignment(Pos.TOP_LEFT);
                    decorationPane.getStylesheets().addAll(parentNode.getStylesheets());
                    if (parentNode.getScene() == null)
                        log.warn("parentPane.getScene() is null: {} / parent pane ID: {} / pane type/ID: {}/{} / content: {}", parentNode, parentNode.getId(), parentPane, parentPane.getId(), text);
                    // The decoration pane must become the scene root before the old root is set as
                    // its child. Otherwise the old root would still be attached to the scene.
                    ImplUtils.injectAsRootPane(parentNode.getScene(), decorationPane, true);
                    decorationPane.setRoot(parentNode);
                }

                // now find this pane's mask pane
                CtMaskerPane descendantMaskerPane = decorationPane.getChildren().stream()
                        .filter(node -> node instanceof CtMaskerPane)
                        .map(CtMaskerPane.class::cast)
                        .findFirst().orElse(null);

                if (descendantMaskerPane == null) {
                    // we need to create a masker pane, since there wasn't one attached yet,
                    // and add it as a child
                    descendantMaskerPane = new CtMaskerPane();
                    // A pane without an id gives the id "maskerPane-null".
                    descendantMaskerPane.setId("maskerPane-" + parentPane.getId());

                    // a header bar, if any, is looked up but not taken into account yet
                    if (parentNode instanceof DialogPane dlg && dlg.getHeaderBar() != null) {
                    } else if (parentNode instanceof BorderPane && ((BorderPane) parentNode).getTop() instanceof HeaderBar) {
                    }

                    // Added after the decorated root, so it is painted above it.
                    decorationPane.getChildren().add(descendantMaskerPane);
                }

                // now use the method to add and change the counter etc.
                showMasker(descendantMaskerPane, text, task, Duration.ZERO, isMainWindow);
            });
        });

        // we needed to delay the subscription until the field was set
        // otherwise a NPE
        if (invoked.get())
            subscription.unsubscribe();
        else {
            subscriptionRef.set(subscription);
        }
    }

    // the node itself or its nearest ancestor that is a decoration pane
    private static DecorationPane findAncestorDecorationPane(Node node) {
        Node current = node;
        while (current != null) {
            if (current instanceof DecorationPane decorationPane)
                return decorationPane;
            current = current.getParent();
        }
        return null;
    }

    /**
     * Masks the main window without a cancel option.
     */
    public synchronized void maskMain(String text, BackgroundTask<?> task) {
        showMasker(maskerPane, text, task, Duration.ZERO, false);
    }

    public synchronized void maskMainWithCancel(String text, BackgroundTask<?> task, boolean canCancel) {
        showMasker(maskerPane, text, task, Duration.ZERO, canCancel);
    }

    /**
     * A simple record class containing data needed for managing a masker pane
     * activation and masking.
     */
    @Getter
    @EqualsAndHashCode
    public static final class MaskerEntry {
        /**
         * Equality covers all three fields. Removal at the end of a task therefore drops one equal
         * entry, not necessarily the same instance.
         */
        private final String text;
        private final BackgroundTask<?> task;
        private final boolean cancelable;

        public MaskerEntry(String text, BackgroundTask<?> task, boolean cancelable) {
            super();
            this.text = text;
            this.task = task;
            this.cancelable = cancelable;
        }
    }

    /**
     * Shows the masker pane with a message until the task has completed.
     * Linger determines the duration that the indicator remains visible after
     * the task has completed.
     *
     * @param popup the masker pane to show
     * @param text Text
     * @param task waits until this task is completed
     * @param linger stays on for a while after the task has completed
     * @param cancelable whether the task can be cancelled from the masker pane
     */
    private void showMasker(
            final CtMaskerPane popup,
            final String text,
            final BackgroundTask<?> task,
            final Duration linger,
            boolean cancelable) {
        // All state changes start on the FX thread, so showMasker may be called from any thread.
        Platform.runLater(() -> {
            var entry = new MaskerEntry(text, task, cancelable);

            if (!Platform.isFxApplicationThread())
                throw new IllegalStateException("Masker popup not on FX thread: {}" + text);
            lock.lock();
            // Only the first entry on an idle pane updates it. Later entries wait in the list
            // until earlier ones finish.
            if (entriesByPane.get(popup).isEmpty()) {
                // nothing shown yet on this pane, so show this entry
                popup.setVisible(true);
                popup.setText(text);
                popup.setCanCancel(cancelable);
                popup.cancelledProperty().set(false);
                popup.setTask(task);
            }
            entriesByPane.put(popup, entry);
            lock.unlock();

            // The same task is submitted only once. Every call still starts its own waiter below,
            // one per masked pane.
            Future<?> future = this.futuresByTask.computeIfAbsent(task, t -> {
                return taskRunner.submit(t);
            });

            // we're on the JavaFX ApplicationThread; schedule a task that will hide
            // the modal again
            BackgroundTasks.INSTANCE.execute(() -> {
                Stopwatch stopwatch = Stopwatch.createStarted();
                // Success, failure, cancellation and interruption all fall through to unmasking,
                // so a pane is never left masked by a failed task.
                try {
                    // await task termination
                    future.get();
                } catch (InterruptedException ex) {
                    log.debug("The thread is waiting, occupied or interrupted", ex);
                } catch (ExecutionException ex) {
                    log.error("Problem executing job", ex);
                } catch (CancellationException ex) {
                    log.error("Job cancelled", ex);
                }

                // then wait until the linger time has passed
                stopwatch.stop();
                // Example: with a linger of 500 ms and a 200 ms wait, the thread sleeps 300 ms.
                // With Duration.ZERO, as every caller here passes, it never sleeps.
                long timeLeft = linger.toMillis() - stopwatch.elapsed().toMillis();
                if (timeLeft > 0)
                    ThreadUtils.sleep(timeLeft, TimeUnit.MILLISECONDS);

                // we are not on the FX thread here, so GUI updates are
                // handed to the ApplicationThread
                lock.lock();
                // Dropping the future lets the same task object be submitted again by a later mask
                // call.
                this.futuresByTask.remove(task);
                this.entriesByPane.remove(popup, entry);
                if (entriesByPane.get(popup).isEmpty())
                    FxRunner.runOnFxThread(() -> {
                        // Entries are only added on the FX thread, so a show handled in the
                        // meantime keeps the pane visible.
                        if (entriesByPane.get(popup).isEmpty())
                            popup.setVisible(false);
                    });
                else {
                    // The oldest remaining entry takes over the pane, with its own text, cancel
                    // option and task.
                    MaskerEntry earliestEntry = entriesByPane.get(popup).get(0);
                    FxRunner.runOnFxThread(() -> {
                                popup.setText(earliestEntry.getText());
                                popup.setCanCancel(earliestEntry.isCancelable());
                                // Reset so that a cancel made for the finished task does not carry
                                // over to the next one.
                                popup.cancelledProperty().set(false);
                                popup.setTask(earliestEntry.getTask());
                            }
                    );
                }
                lock.unlock();
            });

        });
    }
}
