/*
 * Holds a global static flag; the private constructor keeps the class from being instantiated.
 */
package ct.config;

/**
 * Flags of the running program.
 */
public final class RuntimeFlags {

    /**
     * Whether the program runs with its preferences locked.
     */
    public static boolean restricted;

    private RuntimeFlags() {
    }
}
