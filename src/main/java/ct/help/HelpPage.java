/*
 * Each constant holds a page name, used as given, and an English title; getTitle translates the
 * title at each call rather than once when the constant is built.
 */
package ct.help;

import static com.brabevex.common.javafx.logic.l10n.Localizer.translate;

/**
 * The pages of the online help; the page name is appended to the help base address.
 */
public enum HelpPage {

    GETTING_STARTED("getting-started", "Getting Started"),
    CLUSTERS("clusters", "Clusters"),
    TOPICS("topics", "Topics"),
    CONSUMERS("consumers", "Consumers"),
    KAFKA_CONNECT("kafka-connect", "Kafka Connect"),
    SCHEMA_REGISTRY("schema-registry", "Schema Registry"),
    KSQLDB("ksqldb", "ksqlDB");

    private final String pageName;
    private final String title;

    HelpPage(String pageName, String title) {
        this.pageName = pageName;
        this.title = title;
    }

    public String getPageName() {
        return pageName;
    }

    public String getTitle() {
        return translate(title);
    }
}
