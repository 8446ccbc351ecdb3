/*
 * Static display helpers: they turn possibly missing values into text, with "N/A" for missing, and
 * into observable numbers, with -1 as the missing marker, and they build labels styled by a
 * Severity. Booleans are shown as translated "Yes"/"No".
 */
package ui.cells;

import java.math.BigDecimal;
import java.text.NumberFormat;

import javafx.beans.property.ReadOnlyDoubleWrapper;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyLongWrapper;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import ct.layout.NodeStyles;

import com.brabevex.common.javafx.logic.l10n.Localizer;

@Slf4j
public class ValueFormat {

	/**
	 * Null and negative numbers both show "N/A"; otherwise the default locale's number format is
	 * used, e.g. 1234567 becomes "1,234,567" in an English locale.
	 */
	public static String formatNumber(final Number val) {
		if (val == null || val.doubleValue() < 0) {
			return "N/A";
		}
		final NumberFormat format = NumberFormat.getNumberInstance();
		return format.format(val);
	}

	
	public static String formatObject(final Object val) {
		// Only null or an object equal to the empty String counts as missing; anything else shows
		// its toString().
		if (val == null || val.equals("")) {
			return "N/A";
		}
		return val.toString();
	}
	
	
	/**
	 * A consumer group state by its upper-case name (e.g. "STABLE", "PREPARING_REBALANCE"); "N/A"
	 * for null.
	 */
	public static String formatState(final Enum<?> state) {
		return state == null ? "N/A" : state.name();
	}

	public static String formatBoolean(final Boolean val) {
		if (val == null) {
			return "N/A";
		}
		// Both words go through Localizer, so the result follows the current language.
		return val ? Localizer.translate("Yes") : Localizer.translate("No");
	}
	


	/**
	 * Null becomes an integer -1; Double and BigDecimal become double wrappers, with BigDecimal
	 * converted through doubleValue() and so possibly rounded; Long and Integer keep their type;
	 * any other Number type, such as Float, throws.
	 */
	public static ObservableValue<Number> toObservable(final Number val) {
		if (val == null) {
			return new ReadOnlyIntegerWrapper(-1);
		} else if (val instanceof Double) {
			return new ReadOnlyDoubleWrapper((Double) val);
		} else if (val instanceof BigDecimal) {
			return new ReadOnlyDoubleWrapper(val.doubleValue());
		} else if (val instanceof Long) {
			return new ReadOnlyLongWrapper((Long) val);
		} else if  (val instanceof Integer) {
			return new ReadOnlyIntegerWrapper((Integer) val);
		} else {
			throw new RuntimeException("No support for " + val.getClass().getSimpleName() + " yet.");
		}
	}
	
	
	/**
	 * Empty or unparseable text yields -1, the latter with a warning; "42" becomes an integer
	 * wrapper holding 42 through the Integer branch of toObservable.
	 */
	public static ObservableValue<Number> parseIntObservable(final String s) {
		if (s == null || s.isEmpty()) {
		    return new ReadOnlyIntegerWrapper(-1);
		}
		try {
			int val = Integer.parseInt(s);
			return toObservable(val);
		}
		catch (NumberFormatException e) {
			log.warn("Couldn't parse {} as a number.", s);
		}
		return new ReadOnlyIntegerWrapper(-1);
	}
	
	
	/**
	 * Each severity carries the style class name applied by createLabel; NONE has none.
	 */
	public enum Severity {

		WARN("warning"), INFO("info"), ERROR("error"), NONE(null), SUCCESS("success");

		@Getter
		private final String color;

		Severity(final String color) {
			this.color = color;
		}

	}
	
	/**
	 * With a null or NONE severity the label gets no extra style class.
	 */
	public static Label createLabel(final Severity severity, final String text) {
		Label label = new Label(text);
		if (severity != null && severity != Severity.NONE) {
			NodeStyles.addStyleClass(label, severity.getColor());
		}
		return label;
	}
	
	
}
