/*
 * Inspects a live JavaFX scene graph. Once a second a timeline walks the tree under root, tagging
 * each new node with a click handler and optionally applying dev borders; a middle click then
 * stores the node in selected and calls showPopup. showPopup rebuilds a utility window with the
 * node's ancestry, children, CSS metadata, layout and paint values, where plus icons open editor
 * stages that write values back through reflected setters. A second timeline rebuilds it every
 * 1150 ms while it is the focused tool window and the pointer is outside it. The static
 * openWindows and focusedWindow, shared by all instances, keep one tool window visible.
 */
package app.devtool;

import com.brabevex.common.javafx.gui.util.ColorFormat;
import com.brabevex.common.util.PropertyUtil;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import ct.layout.NodeStyles;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.animation.FadeTransition;
import javafx.animation.KeyFrame;
import javafx.animation.PauseTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.Timeline;
import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.css.CssMetaData;
import javafx.css.Styleable;
import javafx.event.EventTarget;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.Blend;
import javafx.scene.effect.BlendMode;
import javafx.scene.effect.ColorInput;
import javafx.scene.effect.DropShadow;
import javafx.scene.effect.Glow;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.util.Duration;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Control middle click to select next parent.
 * <p>
 * Control alt middle click to hide node and marked as unmanaged
 * <p>
 * Middle click to show details of a node.
 * <p>
 * Primary click on a child or parent to select that child or parent.
 * <p>
 * Secondary click on anything to copy it.
 */
@Slf4j
public class DevNodeInfoTool {

    /**
     * Every Stage created by any instance of the tool; showPopup hides all but its own, so only
     * one inspector window is visible at a time across instances.
     */
    private static final Set<Stage> openWindows = new HashSet<>();

    /**
     * The tool window that last showed content; an instance's refresh timeline only rebuilds while
     * this equals its own window, and a close request sets it back to null.
     */
    private static Stage focusedWindow = null;

    /**
     * Scene-graph root that is scanned for click handlers; whether it has a scene decides if the
     * tool can show anything, and its window owns the tool window.
     */
    private final Parent root;
    private final Stage window;
    private final StackPane container;
    /**
     * Node currently shown in the tool window; null means nothing to show, so showPopup returns
     * early.
     */
    private Node selected;
    /**
     * Cursor for CTRL + middle click: each such click moves it one level up the ancestors, and a
     * plain middle click resets it to null.
     */
    private Parent selectedParent;
    /**
     * False while the pointer is over the info box, so the periodic rebuild does not replace
     * content the user is reading or clicking; createCopyLabel sets it back to true before it
     * selects another node.
     */
    private boolean refreshEnabled;
    /**
     * Fires every 1150 ms; showPopup stops it while rebuilding and plays it again after showing,
     * which restarts the interval.
     */
    private final Timeline refreshTimeline;
    /**
     * Both are assigned in buildInfoBox to the texts of the "Node:" row so showPopup can briefly
     * highlight them after each rebuild.
     */
    private Text nodeTitle;
    private Text nodeValue;
    /**
     * Snapshot of all CSS labels in the current window, used to restore the full list when the
     * filter text is emptied.
     */
    private ObservableList<Node> allChildren;
    private TextField filterField;
    /**
     * Large overlay label stacked above the scroll pane in container; selectNode animates it to
     * signal a new selection.
     */
    private final Label popupLabel = new Label();
    private FadeTransition fadeTransition;
    private TranslateTransition translateTransition;
    private ScaleTransition scaleTransition;

    /**
     * Reads the CT_DEV_BORDERS setting through PropertyUtil to decide whether the periodic scan
     * also applies dev borders to root.
     */
    public DevNodeInfoTool(Parent root) {
        this(root, PropertyUtil.propertyEqualsIgnoreCase("CT_DEV_BORDERS", "true", "true"));
    }

    /**
     * Creates the tool window and starts two indefinite timelines; nothing is shown until a node
     * is selected.
     */
    private DevNodeInfoTool(Parent root, boolean devBorders) {
        this.window = new Stage();
        // Registered first so later popups from any instance can hide this window.
        openWindows.add(window);
        // An owner is set only when root is already in a scene; initOwner has to run before the
        // stage is first shown, so it is done here.
        if (root.getScene() != null) {
            this.window.initOwner(root.getScene().getWindow());
        }
        this.selected = null;
        this.selectedParent = null;
        this.refreshEnabled = true;
        this.container = new StackPane();
        this.popupLabel.setTextFill(Color.CHOCOLATE);
        this.popupLabel.setStyle("-fx-background-color: black; -fx-padding: 10px; -fx-font-size: 34pt;");
        // Style and modality must also be set before the first show; NONE keeps the inspected UI
        // clickable while the tool is open.
        window.initStyle(StageStyle.UTILITY);
        window.initModality(Modality.NONE);
        window.setOpacity(0.85);
        // The cap matches the 1600 x 1000 scene that showPopup creates.
        window.setMaxWidth(1600D);
        window.setMaxHeight(1000D);
        // Closing clears the selection and the focus marker, so the refresh timeline stops
        // rebuilding and showPopup returns early on the null selection.
        window.setOnCloseRequest(event -> {
            selected = null;
            focusedWindow = null;
        });
        // Every second: re-applies dev borders if enabled and attaches click handlers to nodes
        // added to the tree since the last pass; the property marker set by attachClickHandlers
        // keeps a node from getting a second handler.
        var timeline = new Timeline(
            new KeyFrame(Duration.millis(1000), event -> {
                if (devBorders) {
                    NodeStyles.applyDevBorders(root);
                }
                attachClickHandlers(root);
            })
        );
        timeline.setCycleCount(Timeline.INDEFINITE);
        timeline.play();
        this.root = root;
        // The refresh passes -1, -1 so showPopup leaves the window position unchanged.
        this.refreshTimeline = new Timeline(new KeyFrame(Duration.millis(1150), event -> {
            if (focusedWindow == this.window) {
                showPopup(-1, -1);
            }
        }));
        refreshTimeline.setCycleCount(Timeline.INDEFINITE);
        refreshTimeline.play();
    }

    /**
     * Used by the CSS filter; the list passed in is allChildren or a fresh filtered list, never
     * the pane's own children, so clearing the pane first does not empty it.
     */
    private static void replaceChildren(FlowPane pane, ObservableList<Node> getChildren) {
        pane.getChildren().clear();
        pane.getChildren().setAll(getChildren);
    }

    /**
     * Rebuilds the whole tool window for selected: CSS metadata list with filter, hint texts and
     * the info grids, then shows the window, hides other tool windows and flashes the selected
     * node. Called with screen coordinates from a click, or -1, -1 from the refresh timeline and
     * from clicks inside the window, in which case the window stays where it is. If root has no
     * scene, the selection is dropped and the window hidden instead.
     */
    private synchronized void showPopup(double x, double y) {
        if (!refreshEnabled) {
            return;
        }
        if (selected == null) {
            return;
        }
        // Stopped while rebuilding and played again once the window is shown, so the next periodic
        // rebuild comes a full interval after this one.
        refreshTimeline.stop();
        var node = this.selected;
        // The overlay label's text is updated on every rebuild, while its animation only starts in
        // selectNode.
        popupLabel.setText(NodeFactory.describeNode(this.selected));
        var allMetaData = node.getCssMetaData();
        var infoBox = buildInfoBox(node);
        FlowPane cssFlow = new FlowPane();
        cssFlow.setOrientation(Orientation.VERTICAL);
        cssFlow.setPrefHeight(250);
        cssFlow.setHgap(10);
        // CSS properties from getCssMetaData are listed alphabetically; sub-properties follow
        // their parent property, indented by six spaces. Right-clicking a label copies just the
        // property name, without the "inherits" suffix.
        for (CssMetaData<? extends Styleable, ?> metaDatum : allMetaData.stream()
            .sorted(Comparator.comparing(CssMetaData::getProperty))
            .toList()) {
            cssFlow.getChildren()
                .add(createStyledLabel(metaDatum.getProperty() + "; inherits: " + metaDatum.isInherits(), metaDatum.getProperty()));
            if (metaDatum.getSubProperties() != null && !metaDatum.getSubProperties().isEmpty()) {
                metaDatum.getSubProperties().forEach(
                    cssMetaData1 -> cssFlow.getChildren()
                        .add(createStyledLabel("      " + cssMetaData1.getProperty(), cssMetaData1.getProperty()))
                );
            }
        }
        // Copied after the flow is filled so it holds every label; the flow's own list changes as
        // the filter is applied.
        allChildren = FXCollections.observableArrayList(cssFlow.getChildren());
        filterField = new TextField();
        filterField.setPromptText("CSS Filter...");
        // A non-empty filter narrows the labels currently in the flow, not the full snapshot, so
        // only clearing the field brings back labels removed by an earlier filter. Matching
        // ignores case on both sides.
        filterField.textProperty().addListener((observable, oldValue, newValue) -> {
            var children = cssFlow.getChildren();
            if (newValue == null || newValue.isEmpty()) {
                children = allChildren;
            } else {
                // Filter based on toString field of child
                var filteredList = FXCollections.<Node>observableArrayList();
                for (Node child : children) {
                    if (child.toString().toLowerCase().contains(newValue.toLowerCase())) {
                        filteredList.add(child);
                    }
                }
                children = filteredList;
            }
            replaceChildren(cssFlow, children);
        });
        filterField.setMaxWidth(120);
        filterField.setFocusTraversable(false);
        // Enabled only while the pointer is inside the box, through the enter and exit handlers
        // below, so it cannot take focus while refresh rebuilds are active.
        filterField.setDisable(true);
        var cssBox = new VBox(10);
        cssBox.setPadding(new Insets(10));
        cssBox.getChildren().addAll(filterField, cssFlow);
        Text uiHint = createBoldText("In your UI: middle click to select a node | CTRL + middle click a node to select its parent | CTRL + ALT + middle click a node to make invisible/unmanaged.", null);
        Text popupHint = createBoldText("In this popup: right click to copy | left click a parent or child to select them | left click any available + icon to alter applicable properties.", null);
        VBox box = new VBox(
            uiHint,
            popupHint,
            new Separator(),
            infoBox,
            new Separator(),
            cssBox
        );
        box.setBackground(new Background(new BackgroundFill(Color.LIGHTGREY, null, null)));
        box.setSpacing(5);
        box.setPadding(new Insets(10, 10, 10, 10));
        // Entering pauses refreshes, since showPopup returns while refreshEnabled is false, and
        // enables the filter; leaving reverses both.
        box.setOnMouseEntered(e -> {
            refreshEnabled = false;
            filterField.setDisable(false);
        });
        box.setOnMouseExited(e -> {
            refreshEnabled = true;
            filterField.setDisable(true);
        });
        // Without a scene the inspected UI is not shown anywhere, so the else branch stops
        // refreshing and hides the window instead.
        if (root.getScene() != null) {
            // Hides every other tool window and marks this one as focused, which is what lets this
            // instance's refresh timeline keep rebuilding.
            openWindows.forEach(stage -> {
                if (stage != window) {
                    stage.hide();
                } else {
                    focusedWindow = stage;
                }
            });
            // The first show builds the scene: a StackPane with the scroll pane at index 0 and the
            // overlay label above it. Later rebuilds only swap the scroll pane's content, which
            // relies on that child order.
            if (window.getScene() == null) {
                var scrollPane = new ScrollPane(box);
                // infoBox is the HBox from buildInfoBox, whose two children are grid0 and grid1 in
                // that order.
                HBox.setHgrow(infoBox.getChildren().get(0), Priority.NEVER);
                HBox.setHgrow(infoBox.getChildren().get(1), Priority.NEVER);
                container.getChildren().addAll(scrollPane, popupLabel);
                var scene = new Scene(
                    container,
                    1600,
                    1000
                );
                window.setScene(scene);
            } else {
                ((ScrollPane) ((StackPane) window.getScene().getRoot()).getChildren().get(0))
                    .setContent(box);
            }
            // Example: root ID "main" and a Button with ID "ok" give "Root parent ID: main /
            // javafx.scene.control.Button (ID: ok)"; a missing ID drops its part.
            window.setTitle((root.getId() != null ?
                "Root parent ID: " + root.getId() + " / "
                : "")
                + node.getClass().getName()
                + (node.getId() != null ? " (ID: " + node.getId() + ")" : ""));
            // Read before show() so the click position is applied only when the window opens now,
            // not when a visible window is rebuilt; -1 coordinates also keep the current position.
            // The +5, +20 offset puts the window just right of and below the pointer.
            var isShowing = window.isShowing();
            window.show();
            if (!isShowing && x != -1 && y != -1) {
                window.setX(x + 5);
                window.setY(y + 20);
            }
            refreshTimeline.play();
            // Regions get a translucent yellow-green overlay sized to the region's current width
            // and height, blended additively at 0.2 opacity; other nodes get the drop shadow and
            // glow from highlightNode. Either effect is cleared after 400 ms.
            if (node instanceof Region region) {
                var c = Color.YELLOWGREEN;
                var colorInput = new ColorInput(
                    0,
                    0,
                    region.getWidth(),
                    region.getHeight(),
                    c
                );
                var blend = new Blend(BlendMode.ADD);
                blend.setBottomInput(null);
                blend.setTopInput(colorInput);
                blend.setOpacity(0.2);
                region.setEffect(blend);
                clearHighlightAfter(node, Duration.millis(400));
            } else {
                highlightNode(node);
                clearHighlightAfter(node, Duration.millis(400));
            }
            // The "Node:" title and value in the rebuilt window flash too, marking that the
            // content was refreshed.
            highlightNode(nodeTitle);
            clearHighlightAfter(nodeTitle, Duration.millis(400));
            highlightNode(nodeValue);
            clearHighlightAfter(nodeValue, Duration.millis(400));
        } else {
            refreshTimeline.stop();
            this.selected = null;
            window.hide();
        }
    }

    /**
     * Builds two side-by-side grids of label and value rows: grid0 holds identity, ancestry,
     * children, text, font, paint, style and CSS rows; grid1 holds size, background, padding,
     * layout, transform and owning-stage rows. Editable rows get an editor stage from
     * createEditorStage, whose setter is looked up by reflection on the node's runtime class. Also
     * assigns nodeTitle and nodeValue, which showPopup highlights afterwards.
     */
    private HBox buildInfoBox(Node node) {
        HBox row = new HBox();
        GridPane grid0 = new GridPane();
        grid0.setHgap(10);
        grid0.setVgap(5);
        grid0.setPrefWidth(800);
        GridPane grid1 = new GridPane();
        grid1.setHgap(10);
        grid1.setVgap(5);
        grid1.setVgap(5);
        grid1.setPrefWidth(800);
        Paint fill = null;
        String fillPropertyName = null;
        String text = null;
        Paint stroke = null;
        String fontName = null;
        String fontStyle = null;
        String fontSize = null;
        String fontFamily = null;
        StringProperty textProperty = null;
        ObjectProperty fillProperty = null;
        ObjectProperty strokeProperty = null;
        // Labeled controls report their text fill and font; the fill editor then targets
        // setTextFill.
        if (node instanceof Labeled labeled) {
            text = labeled.getText();
            textProperty = labeled.textProperty();
            fill = labeled.getTextFill();
            fillPropertyName = "setTextFill";
            fillProperty = labeled.textFillProperty();
            Font font = labeled.getFont();
            fontName = font.getName();
            fontStyle = font.getStyle();
            fontSize = String.valueOf(font.getSize());
            fontFamily = font.getFamily();
        } else if (node instanceof Text tn) {
            textProperty = tn.textProperty();
            fillProperty = tn.fillProperty();
            text = tn.getText();
            Font font = tn.getFont();
            fontName = font.getName();
            fontStyle = font.getStyle();
            fontSize = String.valueOf(font.getSize());
            fontFamily = font.getFamily();
        }
        // Shapes take fill and stroke from the shape itself; for a Labeled control this block does
        // not run, since controls are not shapes.
        if (node instanceof Shape) {
            Shape shape = (Shape) node;
            fill = shape.getFill();
            fillPropertyName = "setFill";
            stroke = shape.getStroke();
            strokeProperty = shape.strokeProperty();
        }
        // The value uses selected rather than node; showPopup passes selected, so both are the
        // same object.
        addRow(grid0, nodeTitle = createBoldText("Node:", null), nodeValue = createBoldText(selected.getClass().getName(), selected.getClass().getName()));
        GridPane.setHalignment(nodeValue, HPos.LEFT);
        try {
            // getMethod finds public methods including inherited ones, so setId resolves on any
            // Node subclass.
            addRow(grid0, PropertyEntry.builder()
                .labelText("ID:")
                .valueNode(PropertyEntry.createLabel(node.getId()))
                .changePopup(createEditorStage(TextChoicePopup.builder()
                    .node(node)
                    .property(node.idProperty())
                    .setter(node.getClass().getMethod("setId", String.class))
                    .build()))
                .valueCopyValue(node.getId())
                .build());
            addRow(grid0, createBoldText("hashCode():", null), node.hashCode(), node.hashCode());
            Text parents = createBoldText("Parent(s):", null);

            // Walks up from node, adding ancestors nearest first, then reverses so the list runs
            // from the topmost ancestor down, and appends node itself last.
            Node it = node;
            List<NodeEntry> nodeEntries = new ArrayList<>();
            while (it != null && (it = it.getParent()) != null) {
                nodeEntries.add(new NodeEntry(it));
            }
            Collections.reverse(nodeEntries);
            nodeEntries.add(new NodeEntry(node));
            VBox vBox = new VBox();
            // Single-element array so the lambda can grow the indentation by two spaces per level.
            // Example for VBox > HBox > Button: "VBox", "  --> HBox (classes: ...)", "    -->
            // Button". The first line never gets an arrow or class list.
            String[] indentation = {""};
            nodeEntries.forEach(parent ->
            {
                String styleClassNames = parent.getStyleClassNames();
                String parentText = parent.toString();
                // An empty class list stays an empty string and appends nothing.
                if (!Strings.isNullOrEmpty(styleClassNames)) {
                    styleClassNames = " (classes: " + styleClassNames + ")";
                }
                if (!indentation[0].isEmpty()) {
                    parentText = indentation[0] + "--> " + parentText + styleClassNames;
                }
                // Each line is a copy label: left click selects that ancestor or the node itself,
                // right click copies its class name.
                vBox.getChildren().add(createCopyLabel(parent.getNode(), parentText, parent.getClassName()));
                indentation[0] = indentation[0] + "  ";
            });
            addRow(grid0, parents, vBox);
            // Only direct children are listed, each selectable and copyable the same way as the
            // parents.
            if (node instanceof Parent) {
                Text children = createBoldText("Children:", null);
                List<NodeEntry> nodes = new ArrayList<>();
                if (node instanceof Parent) {
                    ((Parent) node).getChildrenUnmodifiable().forEach(childNode -> {
                        nodes.add(new NodeEntry(childNode));
                    });
                }
                VBox childrenBox = new VBox();
                nodes.forEach(childEntry -> {
                    childrenBox.getChildren().add(createCopyLabel(childEntry.getNode(), childEntry.toString(), childEntry.getClassName()));
                });
                addRow(grid0, children, childrenBox);
            }

            // Added only when a Labeled or Text node had non-null text, so the reflective setText
            // lookup only runs for those nodes.
            if (text != null) {
                addRow(grid0, PropertyEntry.builder()
                    .labelText("Text:")
                    .valueNode(PropertyEntry.createLabel(text))
                    .changePopup(createEditorStage(TextChoicePopup.builder()
                        .property(textProperty)
                        .node(node)
                        .setter(node.getClass().getMethod("setText", String.class))
                        .build()))
                    .valueCopyValue(text)
                    .build());
            }
            addRow(grid0, createBoldText("toString():", null), node.toString(), node.toString());
            // Font rows appear only for Labeled or Text nodes, the only branches that set
            // fontName.
            if (fontName != null) {
                addRow(grid0, createBoldText("fontName:", null), fontName);
                addRow(grid0, createBoldText("fontStyle:", null), fontStyle);
                addRow(grid0, createBoldText("fontSize", null), fontSize);
                addRow(grid0, createBoldText("fontFamily", null), fontFamily);
            }
            // Color values are copied in the form ColorFormat.toRgbaHex gives, other paints by
            // their string form; the swatch copies the paint's string form.
            if (fill != null) {
                addRow(grid0, PropertyEntry.builder()
                    .labelText("Fill:")
                    .valueNode(PropertyEntry.createLabel(fill))
                    .changePopup(createEditorStage(new ColorChoicePopup.ColorChoicePopupBuilder()
                        .node(node)
                        .property(fillProperty)
                        .setter(node.getClass().getMethod(fillPropertyName, Paint.class))
                        .build()))
                    .valueCopyValue(fill instanceof Color color ? ColorFormat.toRgbaHex(color) : fill)
                    .secondValueNode(createSwatch(fill))
                    .secondValueCopyValue(fill)
                    .build());
            }
            if (stroke != null) {
                addRow(grid0, PropertyEntry.builder()
                    .labelText("Stroke:")
                    .valueNode(PropertyEntry.createLabel(stroke))
                    .changePopup(createEditorStage(new ColorChoicePopup.ColorChoicePopupBuilder()
                        .node(node)
                        .property(strokeProperty)
                        .setter(node.getClass().getMethod("setStroke", Paint.class))
                        .build()))
                    .valueCopyValue(stroke instanceof Color color ? ColorFormat.toRgbaHex(color) : stroke)
                    .secondValueNode(createSwatch(stroke))
                    .secondValueCopyValue(stroke)
                    .build());
            }
            addRow(grid0, PropertyEntry.builder()
                .labelText("Inline styles:")
                .valueNode(PropertyEntry.createLabel(node.getStyle()))
                .changePopup(createEditorStage(TextChoicePopup.builder()
                    .node(node)
                    .property(node.styleProperty())
                    .setter(node.getClass().getMethod("setStyle", String.class))
                    .build()))
                .valueCopyValue(node.getStyle())
                .build());
            // Builds a descendant selector from root to node: each level contributes "#id"
            // followed by ".class" for every style class. Example: levels with nothing, ID "main"
            // plus class "vbox", and class "button" join to " #main.vbox .button", with a leading
            // space from the empty level.
            var css = node;
            var t = new ArrayList<String>();
            do {
                StringBuilder sb = new StringBuilder();
                if (css.getId() != null) {
                    sb.append("#").append(css.getId());
                }
                for (String styleClass : css.getStyleClass()) {
                    sb.append(".").append(styleClass);
                }
                t.add(sb.toString());
            } while ((css = css.getParent()) != null);
            Collections.reverse(t);
            String joinedInput = Joiner.on(" ").join(t);
            addRow(grid0, createBoldText("Generated CSS:", null), joinedInput, joinedInput);
            String joinedClassNames = Joiner.on(", ").join(node.getStyleClass());
            addRow(grid0, PropertyEntry.builder()
                .labelText("Classes:")
                .valueNode(PropertyEntry.createLabel(joinedClassNames))
                .changePopup(createEditorStage(ClassListEditor.builder()
                    .node(node)
                    .classNames(joinedClassNames)
                    .property(null)
                    .build()))
                .valueCopyValue(joinedClassNames)
                .build());
            addRow(grid0, createBoldText("Pseudos:", null), Joiner.on(", ").join(node.getPseudoClassStates()), Joiner.on(", ").join(node.getPseudoClassStates()));
            addRow(grid0, createBoldText("ContentBias:", null), node.getContentBias());
            addRow(grid0, createBoldText("Resizable:", null), node.isResizable());
            // Timestamp of this rebuild, which shows whether the periodic refresh is running.
            String format = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            addRow(grid0, createBoldText("Updated at:", null), format, format);
            // Shown only for Regions that return a user-agent stylesheet.
            if (node instanceof Region) {
                String userAgentStylesheet = ((Region) node).getUserAgentStylesheet();
                if (userAgentStylesheet != null) {
                    addRow(grid1, createBoldText("UserAgentStylesheet:", null), userAgentStylesheet);
                }
            }
            // Local bounds include strokes and effects, so this can differ from a Region's width
            // and height.
            addRow(grid1, createBoldText("Width / height:", null), node.getBoundsInLocal().getWidth() + " / " + node.getBoundsInLocal().getHeight());
            if (node instanceof Region) {
                Region rn = (Region) node;
                Background background = rn.getBackground();
                if (background != null) {
                    // Counts every fill from 1, but only Color fills get an editable row; each
                    // fill, whatever its paint, gets an insets row.
                    int bfCount = 0;
                    for (var bf : background.getFills()) {
                        bfCount++;
                        if (bf.getFill() instanceof Color) {
                            var color = (Color) bf.getFill();
                            addRow(grid1, PropertyEntry.builder()
                                .labelText("Background Fill " + bfCount + ":")
                                .valueNode(PropertyEntry.createLabel(color))
                                .valueCopyValue(ColorFormat.toRgbaHex(color))
                                .changePopup(createEditorStage(new BackgroundChoicePopup.BackgroundChoicePopupBuilder()
                                    .setter(node.getClass().getMethod("setBackground", Background.class))
                                    .property(rn.backgroundProperty())
                                    .node(node)
                                    .build()))
                                .secondValueNode(createSwatch(color))
                                .secondValueCopyValue(color)
                                .build());
                        }
                        Insets binsets = bf.getInsets();
                        String closableMarginText =
                            binsets.getTop() + " "
                            + binsets.getRight() + " "
                            + binsets.getBottom() + " "
                            + binsets.getLeft();
                        addRow(grid1, PropertyEntry.builder()
                            .labelText("Background Fill " + bfCount + " insets:")
                            .valueNode(PropertyEntry.createLabel(closableMarginText))
                            .valueCopyValue(closableMarginText)
                            .build());
                    }
                    // The outsets label uses the count after the loop, which is the total number
                    // of fills; with two fills it reads "Background 2 outsets:".
                    Insets boutsets = background.getOutsets();
                    String closableMarginText = boutsets.getTop() + " "
                        + boutsets.getRight() + " "
                        + boutsets.getBottom() + " "
                        + boutsets.getLeft();
                    addRow(grid1, PropertyEntry.builder()
                        .labelText("Background " + bfCount + " outsets:")
                        .valueNode(PropertyEntry.createLabel(closableMarginText))
                        .valueCopyValue(closableMarginText)
                        .build());
                }
                // Insets are shown as top, right, bottom, left separated by spaces, e.g. "10.0 5.0
                // 10.0 5.0".
                Insets insets = rn.getPadding();
                String closableMarginText =
                    insets.getTop() + " "
                    + insets.getRight() + " "
                    + insets.getBottom() + " "
                    + insets.getLeft();
                addRow(grid1, PropertyEntry.builder()
                    .labelText("Padding (TRBL):")
                    .valueNode(PropertyEntry.createLabel(closableMarginText))
                    .changePopup(createEditorStage(new InsetsChoicePopup.InsetsChoicePopupBuilder()
                        .setter(node.getClass().getMethod("setPadding", Insets.class))
                        .title("padding")
                        .insets(insets)
                        .node(node)
                        .build()))
                    .valueCopyValue(closableMarginText)
                    .build());
                // Size rows show the raw property values, which may hold Region's
                // USE_COMPUTED_SIZE or USE_PREF_SIZE constants rather than a measured size; the
                // measured size is in the Width / height row.
                addRow(grid1, PropertyEntry.builder()
                    .labelText("MinHeight:")
                    .valueNode(PropertyEntry.createLabel(rn.getMinHeight()))
                    .changePopup(createEditorStage(DoubleChoicePopup.builder()
                        .node(rn)
                        .property(rn.minHeightProperty())
                        .setter(node.getClass().getMethod("setMinHeight", double.class))
                        .build()))
                    .valueCopyValue(rn.getMinHeight())
                    .build());
                addRow(grid1, PropertyEntry.builder()
                    .labelText("MaxHeight:")
                    .valueNode(PropertyEntry.createLabel(rn.getMaxHeight()))
                    .changePopup(createEditorStage(DoubleChoicePopup.builder()
                        .node(rn)
                        .property(rn.maxHeightProperty())
                        .setter(node.getClass().getMethod("setMaxHeight", double.class))
                        .build()))
                    .valueCopyValue(rn.getMaxHeight())
                    .build());
                addRow(grid1, PropertyEntry.builder()
                    .labelText("PrefHeight:")
                    .valueNode(PropertyEntry.createLabel(rn.getPrefHeight()))
                    .changePopup(createEditorStage(DoubleChoicePopup.builder()
                        .node(rn)
                        .property(rn.prefHeightProperty())
                        .setter(node.getClass().getMethod("setPrefHeight", double.class))
                        .build()))
                    .valueCopyValue(rn.getPrefHeight())
                    .build());
                addRow(grid1, PropertyEntry.builder()
                    .labelText("MinWidth:")
                    .valueNode(PropertyEntry.createLabel(rn.getMinWidth()))
                    .changePopup(createEditorStage(DoubleChoicePopup.builder()
                        .node(rn)
                        .property(rn.minWidthProperty())
                        .setter(node.getClass().getMethod("setMinWidth", double.class))
                        .build()))
                    .valueCopyValue(rn.getMinWidth())
                    .build());
                addRow(grid1, PropertyEntry.builder()
                    .labelText("MaxWidth:")
                    .valueNode(PropertyEntry.createLabel(rn.getMaxWidth()))
                    .changePopup(createEditorStage(DoubleChoicePopup.builder()
                        .node(rn)
                        .property(rn.maxWidthProperty())
                        .setter(node.getClass().getMethod("setMaxWidth", double.class))
                        .build()))
                    .valueCopyValue(rn.getMaxWidth())
                    .build());
                addRow(grid1, PropertyEntry.builder()
                    .labelText("PrefWidth:")
                    .valueNode(PropertyEntry.createLabel(rn.getPrefWidth()))
                    .changePopup(createEditorStage(DoubleChoicePopup.builder()
                        .node(rn)
                        .property(rn.prefWidthProperty())
                        .setter(node.getClass().getMethod("setPrefWidth", double.class))
                        .build()))
                    .valueCopyValue(rn.getPrefWidth())
                    .build());
            }

            // The managed and visible flags that CTRL + ALT + middle click sets to false can be
            // set back through these editors.
            addRow(grid1, PropertyEntry.builder()
                .labelText("Managed:")
                .valueNode(PropertyEntry.createLabel(node.isManaged()))
                .changePopup(createEditorStage(BooleanPropertyEditor.builder()
                    .node(node)
                    .property(node.managedProperty())
                    .setter(node.getClass().getMethod("setManaged", boolean.class))
                    .build()))
                .valueCopyValue(node.isManaged())
                .build());
            addRow(grid1, PropertyEntry.builder()
                .labelText("Visible:")
                .valueNode(PropertyEntry.createLabel(node.isVisible()))
                .changePopup(createEditorStage(BooleanPropertyEditor.builder()
                    .node(node)
                    .property(node.visibleProperty())
                    .setter(node.getClass().getMethod("setVisible", boolean.class))
                    .build()))
                .valueCopyValue(node.isVisible())
                .build());
            addRow(grid1, PropertyEntry.builder()
                .labelText("Opacity:")
                .valueNode(PropertyEntry.createLabel(node.getOpacity()))
                .changePopup(createEditorStage(DoubleChoicePopup.builder()
                    .node(node)
                    .property(node.opacityProperty())
                    .setter(node.getClass().getMethod("setOpacity", double.class))
                    .build()))
                .valueCopyValue(node.getOpacity())
                .build());

            addRow(grid1, PropertyEntry.builder()
                .labelText("LayoutX:")
                .valueNode(PropertyEntry.createLabel(node.getLayoutX()))
                .changePopup(createEditorStage(DoubleChoicePopup.builder()
                    .node(node)
                    .property(node.layoutXProperty())
                    .setter(node.getClass().getMethod("setLayoutX", double.class))
                    .build()))
                .valueCopyValue(node.getLayoutX())
                .build());
            addRow(grid1, PropertyEntry.builder()
                .labelText("LayoutY:")
                .valueNode(PropertyEntry.createLabel(node.getLayoutY()))
                .changePopup(createEditorStage(DoubleChoicePopup.builder()
                    .node(node)
                    .property(node.layoutYProperty())
                    .setter(node.getClass().getMethod("setLayoutY", double.class))
                    .build()))
                .valueCopyValue(node.getLayoutY())
                .build());
            addRow(grid1, PropertyEntry.builder()
                .labelText("TranslateX:")
                .valueNode(PropertyEntry.createLabel(node.getTranslateX()))
                .changePopup(createEditorStage(DoubleChoicePopup.builder()
                    .node(node)
                    .property(node.translateXProperty())
                    .setter(node.getClass().getMethod("setTranslateX", double.class))
                    .build()))
                .valueCopyValue(node.getTranslateX())
                .build());
            addRow(grid1, PropertyEntry.builder()
                .labelText("TranslateY:")
                .valueNode(PropertyEntry.createLabel(node.getTranslateY()))
                .changePopup(createEditorStage(DoubleChoicePopup.builder()
                    .node(node)
                    .property(node.translateYProperty())
                    .setter(node.getClass().getMethod("setTranslateY", double.class))
                    .build()))
                .valueCopyValue(node.getTranslateY())
                .build());
            addRow(grid1, PropertyEntry.builder()
                .labelText("TranslateZ:")
                .valueNode(PropertyEntry.createLabel(node.getTranslateZ()))
                .changePopup(createEditorStage(DoubleChoicePopup.builder()
                    .node(node)
                    .property(node.translateZProperty())
                    .setter(node.getClass().getMethod("setTranslateZ", double.class))
                    .build()))
                .valueCopyValue(node.getTranslateZ())
                .build());
            addRow(grid1, PropertyEntry.builder()
                .labelText("ScaleX:")
                .valueNode(PropertyEntry.createLabel(node.getScaleX()))
                .changePopup(createEditorStage(DoubleChoicePopup.builder()
                    .node(node)
                    .property(node.scaleXProperty())
                    .setter(node.getClass().getMethod("setScaleX", double.class))
                    .build()))
                .valueCopyValue(node.getScaleX())
                .build());
            addRow(grid1, PropertyEntry.builder()
                .labelText("ScaleY:")
                .valueNode(PropertyEntry.createLabel(node.getScaleY()))
                .changePopup(createEditorStage(DoubleChoicePopup.builder()
                    .node(node)
                    .property(node.scaleYProperty())
                    .setter(node.getClass().getMethod("setScaleY", double.class))
                    .build()))
                .valueCopyValue(node.getScaleY())
                .build());
            addRow(grid1, PropertyEntry.builder()
                .labelText("ScaleZ:")
                .valueNode(PropertyEntry.createLabel(node.getScaleZ()))
                .changePopup(createEditorStage(DoubleChoicePopup.builder()
                    .node(node)
                    .property(node.scaleZProperty())
                    .setter(node.getClass().getMethod("setScaleZ", double.class))
                    .build()))
                .valueCopyValue(node.getScaleZ())
                .build());
            addRow(grid1, PropertyEntry.builder()
                .labelText("ViewOrder:")
                .valueNode(PropertyEntry.createLabel(node.getViewOrder()))
                .changePopup(createEditorStage(DoubleChoicePopup.builder()
                    .node(node)
                    .property(node.viewOrderProperty())
                    .setter(node.getClass().getMethod("setViewOrder", double.class))
                    .build()))
                .valueCopyValue(node.getViewOrder())
                .build());
            addRow(grid1, PropertyEntry.builder()
                .labelText("Rotate:")
                .valueNode(PropertyEntry.createLabel(node.getRotate()))
                .changePopup(createEditorStage(DoubleChoicePopup.builder()
                    .node(node)
                    .property(node.rotateProperty())
                    .setter(node.getClass().getMethod("setRotate", double.class))
                    .build()))
                .valueCopyValue(node.getRotate())
                .build());
            // Guava's map joiner prints each entry as "key = value" with null values as "null";
            // the DEV_MODE_EVENT_HANDLERS marker set by attachClickHandlers appears here.
            addRow(grid1, createBoldText("Properties:", null), Joiner.on(", ").useForNull("null").withKeyValueSeparator(" = ").join(node.getProperties()));
            if (node.getUserData() != null) {
                addRow(grid1, createBoldText("Userdata:", null), node.getUserData().toString());
            }

            // These rows describe the window of the inspected root, not the tool window.
            if (root.getScene() != null) {
                Window window = root.getScene().getWindow();
                if (window instanceof Stage) {
                    Stage st = (Stage) window;
                    addRow(grid1, createBoldText("Stage title:", null), st.getTitle());
                }
                addRow(grid1, createBoldText("Stage Width / height:", null), root.getScene().getWindow().getWidth() + " / " + root.getScene().getWindow().getHeight());
                addRow(grid1, createBoldText("Stage showing:", null), root.getScene().getWindow().isShowing());
            }
            // Column 0 holds right-aligned labels and column 1 left-aligned values; both grids
            // share the same constraint objects, and the third and fourth constraints cover
            // columns addRow does not fill.
            ColumnConstraints rightAligned0 = new ColumnConstraints();
            rightAligned0.setHalignment(HPos.RIGHT);
            grid0.getColumnConstraints().add(rightAligned0);
            grid1.getColumnConstraints().add(rightAligned0);

            ColumnConstraints leftAligned1 = new ColumnConstraints();
            leftAligned1.setHalignment(HPos.LEFT);
            grid0.getColumnConstraints().add(leftAligned1);
            grid1.getColumnConstraints().add(leftAligned1);

            ColumnConstraints rightAligned1 = new ColumnConstraints();
            rightAligned1.setHalignment(HPos.RIGHT);
            grid0.getColumnConstraints().add(rightAligned1);
            grid1.getColumnConstraints().add(rightAligned1);

            ColumnConstraints leftAligned2 = new ColumnConstraints();
            leftAligned2.setHalignment(HPos.LEFT);
            grid0.getColumnConstraints().add(leftAligned2);
            grid1.getColumnConstraints().add(leftAligned2);
            // Only direct Label children are restyled, i.e. values added through createWrapLabel;
            // values wrapped in an HBox or VBox keep their own styles.
            grid0.getChildren().forEach(kid -> {
                if (kid instanceof Label) {
                    kid.setStyle("-fx-text-fill: black;");
                }
            });
            grid1.getChildren().forEach(kid -> {
                if (kid instanceof Label) {
                    kid.setStyle("-fx-text-fill: black;");
                }
            });
        } catch (NoSuchMethodException e) {
            // A setter missing on the runtime class aborts the whole rebuild with an unchecked
            // exception.
            throw new RuntimeException(e);
        }
        // grid0 goes left and grid1 right; showPopup relies on this order when it sets their
        // Hgrow.
        row.getChildren().addAll(grid0, grid1);
        return row;
    }

    /**
     * Create a new window...
     */
    private static Stage createEditorStage(ChoiceBase choiceBase) {
        // Builds but does not show the editor; the plus icon from PropertyEntry.createRow shows
        // it. The layout is the editor content from choiceBase followed by a centered Set and
        // Close row.
        VBox layout = new VBox();
        layout.setSpacing(5);
        Button set = new Button("Set");
        set.setDefaultButton(true);
        // A bound property cannot be set, so Set is disabled and relabelled rather than left to
        // act on it.
        if (choiceBase.isBound()) {
            set.setText("Bound");
            set.setDisable(true);
            set.setTooltip(new Tooltip("Cannot set a bound value..."));
        }
        Button cancel = new Button("Close");
        HBox buttonRow = buttonRow(set, cancel);
        buttonRow.setAlignment(Pos.CENTER);
        layout.getChildren().addAll(choiceBase.buildContent(), buttonRow);
        layout.setPadding(new Insets(10, 10, 10, 10));
        Scene scene = new Scene(layout);
        Stage stage = new Stage();
        stage.initModality(Modality.NONE);
        stage.setScene(scene);
        stage.setTitle(choiceBase.describe());
        stage.initStyle(StageStyle.UTILITY);
        stage.setResizable(true);
        // Set applies and leaves the stage open so more values can be tried; Close only hides it,
        // so a later plus click shows the same stage again.
        set.setOnMouseClicked(e -> {
            choiceBase.apply();
        });
        cancel.setOnMouseClicked(e -> {
            stage.hide();
        });
        return stage;
    }

    /**
     * Lays out the given nodes left to right with 5 px spacing.
     */
    private static HBox buttonRow(Node... buttons) {
        HBox buttonRow = new HBox();
        buttonRow.setSpacing(5);
        buttonRow.getChildren().addAll(buttons);
        return buttonRow;
    }

    /**
     * Bold label text for column 0 of a grid; a null text renders as an empty string. When
     * copyValue is set, a click with any button copies it, unlike value labels, which copy on
     * right click only.
     */
    private static Text createBoldText(Object text, Object copyValue) {
        var text1 = new Text(String.valueOf(text == null ? "" : text));
        text1.setStyle("-fx-font-weight: bold;");
        if (copyValue != null) {
            text1.setOnMouseClicked(e -> copyToClipboard(String.valueOf(copyValue), text1));
        }
        GridPane.setHalignment(text1, HPos.RIGHT);
        return text1;
    }

    /**
     * Recursively adds one click handler per node, Parent or leaf, and tags the node through its
     * properties map so the once-a-second rescan skips it. Because each ancestor of a clicked node
     * also has a handler, a click bubbles through all of them unless a handler consumes it.
     */
    private void attachClickHandlers(Parent node) {
        if (needsClickHandler(node)) {
            node.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> handleMouseClick((MouseEvent) event));
            node.getProperties().put("DEV_MODE_EVENT_HANDLERS", "true");
        }

        for (var child : node.getChildrenUnmodifiable()) {
            if (child instanceof Parent parent) {
                attachClickHandlers(parent);
            } else {
                if (needsClickHandler(child)) {
                    child.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> handleMouseClick(event));
                    child.getProperties().put("DEV_MODE_EVENT_HANDLERS", "true");
                }
            }
        }
    }

    /**
     * True until the marker property has been set to "true".
     */
    private static boolean needsClickHandler(Node child) {
        return !"true".equals(child.getProperties().get("DEV_MODE_EVENT_HANDLERS"));
    }

    /**
     * Routes clicks from the inspected UI: the middle-button variants select or hide nodes, and
     * other buttons fall through with no effect. event.getTarget() is the deepest node hit and
     * stays the same while the event bubbles through ancestor handlers.
     */
    private void handleMouseClick(MouseEvent event) {
        // if control & alt middle click, hide node
        if (event.isControlDown() && event.isAltDown() && event.getButton().equals(MouseButton.MIDDLE)) {
            ((Node) event.getTarget()).setVisible(false);
            ((Node) event.getTarget()).setManaged(false);
            // The event is not consumed here, so ancestor handlers run this same branch on the
            // same target.
            return;
        }
        if (event.isControlDown() && event.getButton().equals(MouseButton.MIDDLE)) {
            // Consuming stops the click at the first handler, so each click moves selectedParent
            // up exactly one level instead of once per ancestor.
            event.consume();
            // The first CTRL click starts at the target's parent; each further one climbs a level.
            // At the top getParent() returns null and the previous parent is kept, so repeated
            // clicks keep reselecting the topmost Parent.
            if (selectedParent == null) {
                selectedParent = ((Node) event.getTarget()).getParent();
            } else {
                var prev = selectedParent;
                selectedParent = selectedParent.getParent();
                if (selectedParent == null) {
                    selectedParent = prev;
                }
            }
            if (selectedParent != null) {
                // Logs root's class name, not the selected parent's.
                log.info("Selecting parent as CTRL is down, and it exists: " + root.getClass().getName());
                selectNode(selectedParent, event.getScreenX(), event.getScreenY());
            } else {
                return;
            }
        } else if (event.getButton().equals(MouseButton.MIDDLE)) {
            // A plain middle click resets the parent cursor so the next CTRL click starts again
            // from the new target's parent.
            event.consume();
            selectedParent = null;
            selectNode(event.getTarget(), event.getScreenX(), event.getScreenY());
        }
    }

    /**
     * The value label copies the same text it displays.
     */
    private static void addRow(GridPane gpane, Text label, Object text) {
        var text1 = createWrapLabel(text, text);
        addRow(gpane, label, text1);
    }

    private static void addRow(GridPane gpane, PropertyEntry r) {
        addRow(gpane, r.createLabelText(), r.createRow());
    }

    /**
     * Displays text and copies copyText on right click.
     */
    private static void addRow(GridPane gpane, Text label, Object text, Object copyText) {
        var text1 = createWrapLabel(text, copyText);
        addRow(gpane, label, text1);
    }

    /**
     * Appends at the next free row: getRowCount() is one past the last used row, so labels and
     * values stay paired. Labels are top-aligned to line up with the first line of multi-line
     * values such as the parent list.
     */
    private static void addRow(GridPane gpane, Text label, Node labelContent) {
        int rowCount = gpane.getRowCount();
        GridPane.setValignment(label, VPos.TOP);
        gpane.add(label, 0, rowCount);
        gpane.add(labelContent, 1, rowCount);
    }

    /**
     * Selects target, rebuilds the window and then animates the overlay label. The animation is
     * deferred with runLater so it runs after the rebuild, and it relies on popupLabel being
     * inside container, where showPopup puts it when it first builds the scene.
     */
    private void selectNode(EventTarget target, double x, double y) {
        selected = ((Node) target);
        showPopup(x, y);
        Platform.runLater(() -> {
            // Stops a running animation and restores full opacity, normal scale and no offset, so
            // each selection animates from the same start.
            if (fadeTransition != null) {
                fadeTransition.stop();
                scaleTransition.stop();
                translateTransition.stop();
                popupLabel.setOpacity(1);
                popupLabel.setScaleX(1);
                popupLabel.setScaleY(1);
                popupLabel.setTranslateY(0);
                popupLabel.setTranslateX(0);
            }

            fadeTransition = new FadeTransition(Duration.seconds(1.5), popupLabel);
            fadeTransition.setFromValue(1.0);
            fadeTransition.setToValue(0.0);
            scaleTransition = new ScaleTransition(Duration.seconds(1.5), popupLabel);
            scaleTransition.setToX(0.1);
            scaleTransition.setToY(0.1);

            translateTransition = new TranslateTransition(Duration.seconds(1.5), popupLabel);
            // The label is centered in the StackPane, so a translate of -containerWidth/2 +
            // labelWidth/2 brings its left edge to the container's left edge; for a 1600-wide
            // container and a 400-wide label that is -800 + 200 = -600. Heights work the same way,
            // and meanwhile the label fades out and shrinks to 10%.
            var containerWidth = -((StackPane) popupLabel.getParent()).getWidth();
            var containerHeight = -((StackPane) popupLabel.getParent()).getHeight();
            containerWidth = containerWidth / 2 + popupLabel.getWidth() / 2;
            containerHeight = containerHeight / 2 + popupLabel.getHeight() / 2;
            translateTransition.setToX(containerWidth);
            translateTransition.setToY(containerHeight);
            translateTransition.play();
            fadeTransition.play();
            scaleTransition.play();
        });
    }

    /**
     * 15 x 15 box with a black 1 px outline, showing the paint next to its value.
     */
    private static Rectangle createSwatch(Paint fill) {
        Rectangle rectangle = new Rectangle(15, 15);
        rectangle.setFill(fill);
        rectangle.setStroke(Color.BLACK);
        rectangle.setStrokeWidth(1);
        return rectangle;
    }

    /**
     * Replaces the node's effect with an additive blend of a yellow-green drop shadow over a glow.
     */
    private static void highlightNode(Node node) {
        DropShadow ds = new DropShadow();
        ds.setColor(Color.YELLOWGREEN);
        ds.setRadius(10);
        ds.setSpread(0.5);

        Glow glow = new Glow();
        glow.setLevel(0.5);

        Blend blend = new Blend();
        blend.setMode(BlendMode.ADD);
        blend.setTopInput(ds);
        blend.setBottomInput(glow);
        node.setEffect(blend);
    }

    /**
     * Sets the effect to null when the pause ends, which also removes any effect the node had
     * before the highlight.
     */
    private static void clearHighlightAfter(Node node, Duration duration) {
        PauseTransition pause = new PauseTransition(duration);
        pause.setOnFinished(event -> {
            node.setEffect(null);
        });
        pause.play();
    }

    /**
     * Puts copy on the system clipboard as plain text, then shows an auto-hiding "Copied:" popup
     * over the window that holds parent, so parent has to be in a showing scene.
     */
    private static void copyToClipboard(String copy, Node parent) {
        var clipboard = Clipboard.getSystemClipboard();
        var content = new ClipboardContent();
        content.putString(copy);
        clipboard.setContent(content);
        Popup popup = new Popup();
        HBox content1 = new HBox();
        Label copiedText = createStyledLabel("Copied: ", null);
        Label copyLabel = createWrapLabel(copy, null);
        content1.setStyle("-fx-background-color: white; -fx-border-color: black; -fx-padding: 5px;");
        content1.getChildren().addAll(copiedText, copyLabel);
        popup.getContent().addAll(content1);
        popup.setAutoHide(true);
        popup.show(parent.getScene().getWindow());
        // Centers the popup on that window: x = windowX + (windowWidth - contentWidth) / 2, so a
        // window at x 100 that is 800 wide with 200-wide content gives 100 + 300 = 400. The size
        // of content1 is read after show().
        popup.setX(parent.getScene().getWindow().getX() + (parent.getScene().getWindow().getWidth() - content1.getWidth()) / 2);
        popup.setY(parent.getScene().getWindow().getY() + (parent.getScene().getWindow().getHeight() - content1.getHeight()) / 2);
    }

    /**
     * Wrapping label whose text is String.valueOf of the value, "" for null. A right click copies
     * String.valueOf(copyText), which is the text "null" when copyText is null.
     */
    private static Label createWrapLabel(Object text1, Object copyText) {
        var label1 = new Label(String.valueOf(text1 == null ? "" : text1));
        label1.setWrapText(true);
        label1.setOnMouseClicked(e -> {
            if (e.getButton().equals(MouseButton.SECONDARY)) {
                copyToClipboard(String.valueOf(copyText), label1);
            }
        });
        return label1;
    }

    /**
     * Wrap label that also selects node on left click; setOnMouseClicked replaces the handler from
     * createWrapLabel, so right-click copying is repeated here.
     */
    private Label createCopyLabel(Node node, Object text, Object copyText) {
        var label1 = createWrapLabel(text, copyText);
        label1.setOnMouseEntered(e -> {
            label1.setCursor(Cursor.HAND);
            label1.setStyle("-fx-font-weight: bold;");
        });
        label1.setOnMouseExited(e -> {
            label1.setCursor(Cursor.DEFAULT);
            label1.setStyle("-fx-font-weight: normal;");
        });
        label1.setOnMouseClicked(e -> {
            if (e.getButton().equals(MouseButton.PRIMARY)) {
                // The pointer is inside the box, where refreshEnabled is false; without setting it
                // back, showPopup would return early and the window would not switch to the
                // clicked node.
                refreshEnabled = true;
                selectNode(node, -1, -1);
            } else if (e.getButton().equals(MouseButton.SECONDARY)) {
                copyToClipboard(String.valueOf(copyText), label1);
            }
        });
        return label1;
    }

    /**
     * Wrap label with black text.
     */
    private static Label createStyledLabel(String string, String toCopy) {
        var label1a = createWrapLabel(string, toCopy);
        label1a.setStyle("-fx-text-fill: black;");
        return label1a;
    }

    /**
     * Lombok builder for one grid row: labelText goes to column 0 through createLabelText, and
     * createRow puts the value node, an optional second value such as a swatch, and an optional
     * plus icon that opens changePopup into column 1. Fields left unset in the builder stay null
     * and their parts are skipped.
     */
    @Builder
    private static final class PropertyEntry {

        private String labelText;
        private String labelCopyValue;
        private Node valueNode;
        private Object valueCopyValue;
        private Node secondValueNode;
        private Object secondValueCopyValue;
        private Stage changePopup;

        /**
         * Each call rebinds the copy handlers on the stored value nodes, replacing earlier click
         * handlers on them.
         */
        public final HBox createRow() {
            HBox box = new HBox();
            box.setAlignment(Pos.CENTER_LEFT);
            box.setSpacing(3);
            bindCopyClick(valueNode, valueCopyValue);
            box.getChildren().add(valueNode);
            if (secondValueNode != null) {
                bindCopyClick(secondValueNode, secondValueCopyValue);
                box.getChildren().add(secondValueNode);
            }
            if (changePopup != null) {
                // StackPane centers each child on its own, so the two 10 px lines cross at the
                // circle's center and form a plus whatever their coordinates.
                Circle circle = new Circle(15, 15, 5, Color.TRANSPARENT);
                circle.setStroke(Color.BLACK);
                circle.setStrokeWidth(1);
                circle.setFill(Color.CHOCOLATE);
                Line horizontal = new Line(5, 15, 15, 15);
                horizontal.setStroke(Color.BLACK);
                horizontal.setStrokeWidth(1);
                Line vertical = new Line(15, 5, 15, 15);
                vertical.setStroke(Color.BLACK);
                vertical.setStrokeWidth(1);
                var plusIcon = new StackPane(circle, horizontal, vertical);
                plusIcon.setOnMouseEntered(e -> {
                    plusIcon.setCursor(Cursor.HAND);
                });
                plusIcon.setOnMouseExited(e -> {
                    plusIcon.setCursor(Cursor.DEFAULT);
                });
                // Shows the same prebuilt editor stage on every click.
                plusIcon.setOnMouseClicked((e) -> {
                    var popup = changePopup;
                    popup.show();
                });
                box.getChildren().add(plusIcon);
            }
            return box;
        }

        /**
         * Right click copies copyText; with a null copyText the click does nothing.
         */
        private static void bindCopyClick(Node valueNode, Object copyText) {
            valueNode.setOnMouseClicked(e -> {
                if (e.getButton().equals(MouseButton.SECONDARY)) {
                    if (copyText != null) {
                        copyToClipboard(String.valueOf(copyText), valueNode);
                    }
                }
            });
        }

        /**
         * Plain wrapping label for a value, "" for null; copy handling is added later by
         * createRow.
         */
        public static Label createLabel(Object sfx) {
            var text1 = new Label(sfx == null ? "" : sfx.toString());
            text1.setWrapText(true);
            return text1;
        }

        /**
         * Bold, right-aligned label for column 0; a click copies labelCopyValue when one is set.
         */
        public final Text createLabelText() {
            var text1 = new Text(labelText == null ? "" : labelText);
            text1.setStyle("-fx-font-weight: bold;");
            if (labelCopyValue != null) {
                text1.setOnMouseClicked(e -> copyToClipboard(String.valueOf(labelCopyValue), text1));
            }
            GridPane.setHalignment(text1, HPos.RIGHT);
            return text1;
        }
    }

    @RequiredArgsConstructor
    @Getter
    private static final class NodeEntry {

        @NonNull
        private Node node;

        public final String getClassName() {
            return node.getClass().getName();
        }

        /**
         * Style classes joined by ", ", or "" when the node has none.
         */
        public final String getStyleClassNames() {
            return Joiner.on(", ").join(node.getStyleClass());
        }

        /**
         * Class name, plus " (ID: id)" when an ID is set, e.g. "javafx.scene.layout.VBox (ID:
         * main)".
         */
        @Override
        public final String toString() {
            return node.getId() != null
                ? node.getClass().getName() + " (ID: " + node.getId() + ")"
                : node.getClass().getName();
        }
    }
}
