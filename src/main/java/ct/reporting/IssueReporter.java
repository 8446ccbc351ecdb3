package ct.reporting;

/**
 * Reports issues to the vendor; views that can raise a report are given one.
 */
public class IssueReporter {
}
