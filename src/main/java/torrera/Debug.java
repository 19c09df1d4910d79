package torrera;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Profiling: time spent between startTime(name) and endTime(name) is added up per name.
 */
public class Debug {
    private static long runStart = System.nanoTime();
    private static Map<String, Long> started = new HashMap<String, Long>();
    /** Per name: total nanoseconds and number of timings. */
    private static Map<String, long[]> totals = new LinkedHashMap<String, long[]>();

    /** Marks the start of the run. */
    public static void startTime() {
        runStart = System.nanoTime();
    }

    public static synchronized void startTime(String name) {
        started.put(name, System.nanoTime());
    }

    /** An end without a start is ignored. */
    public static synchronized void endTime(String name) {
        Long start = started.remove(name);
        if (start != null) {
            long[] total = totals.computeIfAbsent(name, k -> new long[2]);
            total[0] += System.nanoTime() - start;
            total[1]++;
        }
    }

    /** Prints each name's total, count and average in milliseconds. */
    public static synchronized void dumpTime() {
        System.out.printf("Run time: %.1f ms%n", (System.nanoTime() - runStart) / 1e6);
        for (Map.Entry<String, long[]> e : totals.entrySet()) {
            long[] t = e.getValue();
            System.out.printf("%s: total %.1f ms, count %d, average %.3f ms%n",
                e.getKey(), t[0] / 1e6, t[1], t[0] / 1e6 / t[1]);
        }
    }

    /** Prints where it was called from. */
    public static void printStackTrace() {
        new Throwable("Debug stack trace").printStackTrace();
    }
}
