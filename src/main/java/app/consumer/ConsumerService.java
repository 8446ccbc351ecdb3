package app.consumer;

/**
 * The consumer service the topic's consumers tab holds; it calls no member of it.
 */
public class ConsumerService {
}
