/*
 * Holds the settings for a file chooser dialog: the start directory, the extension filters, the
 * initial filter, the title and the description. The nested builder collects these values through
 * chained setters, and build() hands them to the private constructor. The start directory is
 * adjusted on the way in: a file path is replaced by its parent folder, and a folder that does not
 * exist is dropped. Only the selected filter can change after construction.
 */
package com.brabevex.common.javafx.gui.util;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import app.tasks.ExtensionFilter;
import ct.filetypes.FileFilterTypes;

import javafx.stage.FileChooser;

/**
 * File chooser config.
 */
public final class FileChooserConfig {

	/**
	 * This is the builder's own list, handed over as is. Filters added to a builder after build()
	 * therefore also appear in configs already built from it.
	 */
	private final List<FileChooser.ExtensionFilter> filters;
	private final Path                              directory;
	private final FileChooser.ExtensionFilter       initialFilter;
	private final String                            title;
	private final String                            description;
	private       FileChooser.ExtensionFilter       selectedFilter;

	private FileChooserConfig(
			final Path directory,
			final List<FileChooser.ExtensionFilter> filters,
			final FileChooser.ExtensionFilter initialFilter,
			final String title,
			final String description
	) {
		super();
		this.directory = directory;
		this.filters = Objects.requireNonNull(filters);
		this.initialFilter = initialFilter;
		this.title = title;
		this.description = description;
	}

	/**
	 * Wrapped in an Optional because the builder leaves the directory null when none was given or
	 * when the folder does not exist.
	 */
	public final Optional<Path> getDirectory() {
		return Optional.ofNullable(directory);
	}

	public final FileChooser.ExtensionFilter getInitialFilter() {
		return this.initialFilter;
	}

	public final String getTitle() {
		return this.title;
	}

	public final String getDescription() {
		return this.description;
	}

	public final List<FileChooser.ExtensionFilter> getFilters() {
		return this.filters;
	}

	public final void setSelectedFilter(final FileChooser.ExtensionFilter selectedFilter) {
		this.selectedFilter = selectedFilter;
	}

	public static final class Builder {

		private final List<FileChooser.ExtensionFilter> filters = new ArrayList<>();
		private       Path                              directory;
		private       FileChooser.ExtensionFilter       initialFilter;
		private       String                            title;
		private       String                            description;

		public final FileChooserConfig build() {
			return new FileChooserConfig(directory, filters, initialFilter, title, description);
		}

		/**
		 * Accepts a file or a folder path. For example, /data/report.txt becomes /data if /data
		 * exists; otherwise the start directory stays null.
		 */
		public final Builder setDirectory(final Path file) {
			if (file == null) {
				this.directory = null;
			} else {
				final Path source;
				if (Files.isDirectory(file)) {
					source = file;
				} else {
					source = file.getParent();
				}
				// A null parent, such as for a bare name like report.txt, and a folder that does
				// not exist both end as null.
				this.directory = source == null || Files.exists(source) ? source : null;
			}
			return this;
		}

		public final Builder setDescription(final String description) {
			this.description = description;
			return this;
		}

		public final Builder setTitle(final String title) {
			this.title = title;
			return this;
		}

		/**
		 * The initial filter is built separately from the filters list and is not added to it.
		 */
		public final Builder setInitialFilter(final FileFilterTypes fileFilterTypes) {
			this.initialFilter = FileFilters.createFilter(fileFilterTypes);
			return this;
		}

		public final Builder setInitialFilter(final String name, final FileFilterTypes fileFilterTypes) {
			this.initialFilter = FileFilters.createFilter(name, fileFilterTypes);
			return this;
		}

		public final Builder addFilter(final FileChooser.ExtensionFilter extensionFilter) {
			this.filters.add(extensionFilter);
			return this;
		}

		public final Builder addFilters(final ExtensionFilter ... extensionFilters) {
			// Each filter is converted through FileFilters in argument order, so the list keeps
			// the order of the arguments.
			Stream.of(extensionFilters).map(FileFilters::createFilter).forEachOrdered(this::addFilter);
			return this;
		}
	}
}
