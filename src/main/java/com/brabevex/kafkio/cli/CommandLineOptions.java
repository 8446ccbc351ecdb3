/*
 * Parses the startup arguments once, at construction, with Apache Commons CLI against a fixed
 * option set, and answers each flag query from that stored result. The help printer rebuilds the
 * same option set, so the usage text and the parser agree on names and arguments. Descriptions
 * pass through Localizer each time the set is built.
 */
package com.brabevex.kafkio.cli;

import app.buildinfo.BuildInfo;

import com.brabevex.common.javafx.logic.l10n.Localizer;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public final class CommandLineOptions {

    /**
     * Parse result that every query reads; queries use long names, which Commons CLI also matches
     * when the short form such as -h was given.
     */
    private final CommandLine parsed;
    private final BuildInfo appInfo;

    /**
     * Processes and holds command line arguments for the application.
     *
     * @param appInfo app build information
     * @param args    command line arguments
     * @throws ParseException exception thrown while parsing command line arguments
     */
    public CommandLineOptions(BuildInfo appInfo, String[] args) throws ParseException {
        Options options = buildOptions();
        CommandLineParser parser = new DefaultParser();
        // With stopAtNonOption false, an unknown option such as "-z" throws ParseException instead
        // of being kept as a plain argument.
        parsed = parser.parse(options, args, false);
        this.appInfo = appInfo;
    }

    public final boolean isHelpRequested() {
        return parsed.hasOption("help");
    }

    public final boolean isVersionRequested() {
        return parsed.hasOption("version");
    }

    public final boolean isResetRequested() {
        return parsed.hasOption("delpr");
    }

    public final String getResetKeys() {
        // Raw argument of -d/--delpr, for example "mainFontSize,newline" or "all", or null when
        // the option was absent.
        return parsed.getOptionValue("delpr");
    }

    public final boolean isDebugRequested() {
        return parsed.hasOption("debug");
    }

    /**
     * Static and rebuilt on every call, so both the constructor and printHelp can use it without a
     * shared instance.
     */
    private static Options buildOptions() {
        Options options = new Options();
        options.addOption("b", "blank", false,
                Localizer.translate("Do not open any files at startup"));
        // Only option that takes an argument; hasArg makes the parser consume the token after -d
        // as its value.
        options.addOption(Option.builder("d").longOpt("delpr")
                .desc(String.format("%s: '%s'", Localizer.translate("Reset preferences"), "-d mainFontSize,newline' or '-d all"))
                .hasArg().argName("KEY1[,KEY2][,KEYn] | all").build());
        options.addOption("x", "debug", false,
                Localizer.translate("Run in debug log mode"));
        options.addOption("h", "help", false,
                Localizer.translate("Display help on command line options"));
        options.addOption("v", "version", false,
                Localizer.translate("Display version"));
        return options;
    }

    /**
     * Print version information to console.
     */
    public final void printVersion() {
        System.out.println(String.format("KafkIO %s", appInfo.version));
    }

    /**
     * Print command line options help to console.
     */
    public static void printHelp() {
        HelpFormatter hf = new HelpFormatter();
        int width = 100;
        // The empty header leaves only the syntax line above the option table, and the final true
        // asks the formatter to generate the usage line from the options.
        hf.printHelp(width, "KafkIO [OPTIONS]\n\nOptions:", "", buildOptions(),
                "\nPlease report issues at https://www.vendor.example/contact", true);
    }
}
