package ct.core;

/**
 * The application's core services, handed to the views through the AppContext.
 */
public class CoreServices {
}
