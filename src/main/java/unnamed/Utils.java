/*
 * Formats durations for display. Integer division truncates and minutes are not capped, so 999 ms
 * gives "00:00" and 3,600,000 ms gives "60:00".
 */
package unnamed;

public class Utils {

    /**
     * Milliseconds as mm:ss, e.g. 95500 gives "01:35".
     */
    public static String formatDuration(int millis) {
        int seconds = millis / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
