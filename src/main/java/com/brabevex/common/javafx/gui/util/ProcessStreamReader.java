package com.brabevex.common.javafx.gui.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Read the process stream and pass back the lines.
 * Could be used to read incoming stream from a process. For example external
 * executable tool.
 */
public class ProcessStreamReader implements Runnable {

	private static final Logger LOG = LoggerFactory.getLogger(ProcessStreamReader.class);

	private final InputStream stream;

	private final Consumer<String> lineConsumer;

	/**
	 * Process stream reader.
	 * @param stream readable process stream
	 * @param lineConsumer consumer that will handle lines that are read
	 */
	public ProcessStreamReader(final InputStream stream, final Consumer<String> lineConsumer) {
		this.stream = stream;
		this.lineConsumer = lineConsumer;
	}

	/**
	 * Read lines from process stream.
	 */
	@Override
	public void run() {
		// Decodes with the platform default charset. Closing the reader also closes the process
		// stream.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
			// Blocks until the stream ends, so this should run on its own thread. Each line
			// reaches the consumer without its line terminator.
			reader.lines().forEach(lineConsumer);
		} catch (final IOException e) {
			LOG.error("Error when reading process stream from external application", e);
		}
	}
}
