/*
 * Mutable window bounds; without saved state, a 1366 by 768 window opens at 0, 0, unmaximized.
 */
package ct.settings;

import lombok.Data;

/**
 * Position and size of the main window, restored at start.
 */
@Data
public class WindowState {
    private boolean maximized;
    private double x;
    private double y;
    private double width = 1366;
    private double height = 768;
}
