package com.brabevex.common.util;

/**
 * Start-up hook of the utility classes; there is nothing to prepare.
 */
public final class Initializer {
}
