/*
 * Goes through the thermal_zone entries under /sys/class/thermal in the order listFiles returns
 * them and turns the first usable temp reading into a TemperatureReading. A zone is skipped when
 * its file is unreadable or empty, or when its value falls outside 0 to 150 degrees. An
 * IOException is thrown only when no zone qualifies.
 */
package boostutils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/** Reads the CPU temperature from the kernel's thermal zones. */
public final class TemperatureSensor {
    private TemperatureSensor() {
    }

    /** The first thermal zone that gives a plausible value; millidegrees are scaled to degrees. */
    public static TemperatureReading read() throws IOException {
        final File[] zones = new File("/sys/class/thermal").listFiles((dir, name) -> name.startsWith("thermal_zone"));
        if (zones != null) {
            for (File zone : zones) {
                try (BufferedReader reader = new BufferedReader(new FileReader(new File(zone, "temp")))) {
                    float value = Float.parseFloat(reader.readLine().trim());
                    // A value above 1000 is read as millidegrees: 45000 becomes 45.0, passes the
                    // range check, and is stored rounded as 45.
                    if (value > 1000) value /= 1000;
                    if (value > 0 && value < 150) {
                        final TemperatureReading reading = new TemperatureReading();
                        reading.setCelsius(Math.round(value));
                        return reading;
                    }
                } catch (Exception ignored) {
                }
            }
        }
        throw new IOException("No thermal zone readable");
    }
}
