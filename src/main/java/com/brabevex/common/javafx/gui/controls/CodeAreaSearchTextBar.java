/*
 * Search bar for a RichTextFX CodeArea that finds text either as case-insensitive plain text or as
 * a Java regular expression, records each hit as a start offset and length, and selects the first
 * hit. Up and down arrow buttons and the Enter key cycle through the hits with wraparound, while a
 * label reports the count and the current position. performSearch rebuilds the shared matches list
 * and currentIndex, selectNext and the up-button handler walk them, and selectMatch reads them to
 * update the label. Until an area is set, searching and selecting do nothing.
 */
package com.brabevex.common.javafx.gui.controls;

import com.brabevex.common.javafx.gui.controls.helpers.FilterSearchFactory;
import com.brabevex.common.javafx.gui.controls.helpers.SimpleSearchHbox;
import com.brabevex.common.javafx.gui.icon.IconSet;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javafx.animation.PauseTransition;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.util.Duration;

import org.fxmisc.richtext.CodeArea;

public class CodeAreaSearchTextBar extends HBox {
	
	private static final String ZERO_FOUND_TEXT = "0 found";
	
    /**
     * Hits in ascending start order; currentIndex points into this list and is -1 while it is
     * empty or no search has run.
     */
    private final List<Match> matches = new ArrayList<>();
    private final PauseTransition searchDelay = new PauseTransition(Duration.millis(400));
    private final Label countLabel = new Label(ZERO_FOUND_TEXT);
    private final Pos alignment = Pos.CENTER;
    private SimpleSearchHbox searchBox;
    private CodeArea codeArea = null;

    private int currentIndex = -1;
	private HBox arrowBox;
	private TextField searchField;

    public CodeAreaSearchTextBar() {
    	super(5);
    	buildLayout();
    }

    public CodeAreaSearchTextBar(CodeArea codeArea) {
    	this();
        this.codeArea = codeArea;
    }
    
    /**
     * Drops the hits from the previous area and, if a query is already typed, runs it again
     * against the new area with the current regex setting.
     */
    public void setCodeArea(CodeArea codeArea) {
    	this.codeArea = codeArea;
    	matches.clear();
    	currentIndex = -1;
    	countLabel.setText(ZERO_FOUND_TEXT);
    	
    	if (!Strings.isNullOrEmpty(searchField.getText())) {
    		performSearch(codeArea, searchField.getText(), countLabel, searchBox.isRegexEnabled());
    	}
    }
    
    private void buildLayout() {
        setSpacing(5);
        setAlignment(alignment);
        this.getStyleClass().add("search-text-bar");

        countLabel.getStyleClass().add("search-text-bar-count-label");
        
        IconSet.DOWN.asButton();
    	// The factory calls back with the regex flag, and the search reads the query straight from
    	// the text field; it uses the codeArea field as it is at call time, so a later setCodeArea
    	// is picked up.
    	searchBox=FilterSearchFactory.createSearchBox(r->
    		performSearch(codeArea, searchBox.getTextField().getText(), countLabel, r));
        searchField = searchBox.getTextField();
        searchField.setPromptText("Search for text...");
        // Pressing Enter in the field steps to the next hit instead of searching again.
        searchField.setOnAction(e -> selectNext());
        
        var upButton = IconSet.UP.asButtonNoBorderAccent();
        var downButton = IconSet.DOWN.asButtonNoBorderAccent();        
        arrowBox = new HBox(upButton, downButton);
        arrowBox.setAlignment(alignment);
        arrowBox.setSpacing(0);
        arrowBox.getStyleClass().add("search-text-bar-arrows");   
        
        getChildren().addAll(searchBox, arrowBox, countLabel);

        downButton.setOnAction(e -> selectNext());

        upButton.setOnAction(e -> {
            if (!matches.isEmpty()) {
                // Adding size before the modulo keeps the index from going negative: with 3 hits,
                // index 0 moves to (0 - 1 + 3) % 3 = 2, the last hit.
                currentIndex = (currentIndex - 1 + matches.size()) % matches.size();
                Match match = matches.get(currentIndex);
                selectMatch(codeArea, match.start, match.length);
            }
        });
    }

    private void selectNext() {
        if (!matches.isEmpty()) {
            // Wraps from the last hit back to the first: with 3 hits, index 2 becomes 0.
            currentIndex = (currentIndex + 1) % matches.size();
            Match match = matches.get(currentIndex);
            selectMatch(codeArea, match.start, match.length);
        }
    }

    private void performSearch(CodeArea area, String query, Label countLabel, boolean isRegex) {
    	if (area!=null) {
	        matches.clear();
	        currentIndex = -1;
	
	        // An empty query clears the hits and selects nothing.
	        if (query.isEmpty()) {
	            countLabel.setText(ZERO_FOUND_TEXT);
	            return;
	        }
	
	        String content = area.getText();
	
	        if (isRegex) {
	            try {
	                Pattern pattern = Pattern.compile(query);
	                Matcher matcher = pattern.matcher(content);
	                while (matcher.find()) {
	                    // Stores each hit as an offset and length, matching the arguments
	                    // selectMatch takes.
	                    matches.add(new Match(matcher.start(), matcher.end() - matcher.start()));
	                }
	            } catch (PatternSyntaxException e) {
	                // On a bad pattern the hits stay cleared and the label shows the error instead
	                // of a count.
	                countLabel.setText("Invalid regex");
	                return;
	            }
	        } else {
	            // Lowercasing both sides makes the plain-text search case-insensitive.
	            String searchContent = content.toLowerCase();
	            String searchQuery = query.toLowerCase();
	            int pos = searchContent.indexOf(searchQuery);
	            while (pos >= 0) {
	                matches.add(new Match(pos, query.length()));
	                // Resuming after the end of the last hit keeps hits from overlapping: "aa" in
	                // "aaaa" gives hits at 0 and 2, not 0, 1 and 2.
	                pos = searchContent.indexOf(searchQuery, pos + query.length());
	            }
	        }
	
	        // When there is at least one hit, selectMatch below replaces this text with "1 of N
	        // found".
	        countLabel.setText(matches.size() + " found");
	        if (!matches.isEmpty()) {
	            currentIndex = 0;
	            Match first = matches.get(currentIndex);
	            selectMatch(area, first.start, first.length);
	        }
    	}
    }

    private void selectMatch(CodeArea area, int start, int length) {
    	if (area!=null) {
            // requestFollowCaret scrolls the area so the selected hit is visible.
            area.getCaretSelectionBind().selectRange(start, start + length);
            area.requestFollowCaret();
            // currentIndex is zero-based, so one is added for display.
            countLabel.setText((currentIndex + 1) + " of " + matches.size() + " found");
        }
    }
    
    public StringProperty textProperty() {
        return searchField.textProperty();
    }

    /**
     * Retrieves the content currently in the text field.
     *
     * @return current content of text field
     */
    public final String getText() {
        return searchField.getText();
    }
    /**
     * The regex flag is set before the text, so it is already in place when the text changes.
     */
    public void setText(String text, boolean isRegex) {
    	searchBox.setRegexEnabled(isRegex);
    	searchField.setText(text);
    }
    /**
     * The property representing the prompt text to display in the text field
     * when there is no text.
     *
     * @return the prompt text property of the search field
     */
    public StringProperty promptTextProperty() {
        return searchField.promptTextProperty();
    }

    /**
     * Retrieves the prompt text currently to display in this text field.
     *
     * @return current prompt text for this text field
     */
    public final String getPromptText() {
        return searchField.getPromptText();
    }

    /**
     * Sets the prompt text to display in this text field.
     *
     * @param value new value for the prompt text
     */
    public void setPromptText(String value) {
        searchField.setPromptText(value);
    }
	
	/**
	 * Offset and length within the CodeArea text at the time of the search.
	 */
	private static final class Match {
	    final int start, length;
	    Match(int start, int length) {
	        this.start = start;
	        this.length = length;
	    }
	}
}
