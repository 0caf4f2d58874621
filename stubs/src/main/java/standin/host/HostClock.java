// Stand-in: the host's clock. The host loader points the mod's System.currentTimeMillis() and
// LocalDate.now(ZoneId) calls here, so that `wait SECONDS` and each server tick move the time the code reads.
package standin.host;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

public final class HostClock {
    private static long offset;

    private HostClock() {
    }

    public static long millis() {
        return System.currentTimeMillis() + offset;
    }

    public static void advance(long millis) {
        offset += millis;
    }

    public static LocalDate today(ZoneId zone) {
        return LocalDate.ofInstant(Instant.ofEpochMilli(millis()), zone);
    }
}
