/*
 * Measures server weather tick cost, grouped by how many storms are active, but only when the
 * fendavex.serverBenchmark system property is true. The tick loop calls record once per tick with
 * the tick start time, the weather work duration and the storm count. Static state remembers the
 * previous tick so the gap between tick starts can be measured. Whenever a storm-count group
 * reaches the target sample count, both report files are rewritten from every group collected so
 * far.
 */
package com.fendavex.realistictornadomod.weather;

import com.fendavex.realistictornadomod.fendavex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

public final class WeatherBenchmark {
    private static final boolean ENABLED = Boolean.getBoolean("fendavex.serverBenchmark");
    /**
     * Number of work samples that completes a group; 400 unless the system property overrides it.
     */
    private static final int TARGET_TICKS = Integer.getInteger("fendavex.serverBenchmarkTicks", 400);
    /**
     * Insertion order is kept, so reports list storm counts in the order they were first seen.
     */
    private static final Map<Integer, Bucket> BUCKETS = new LinkedHashMap<>();

    private static long previousTickStart;
    /**
     * The starting value of -1 never equals a recorded storm count, because recording needs at
     * least one storm, so the first recorded tick adds no gap.
     */
    private static int previousStormCount = -1;

    private WeatherBenchmark() {
    }

    public static boolean enabled() {
        return ENABLED;
    }

    public static void record(long tickStartedNanos, long workNanos, int activeStorms) {
        // Previous-tick state is still updated here, so a stormless tick breaks the gap chain and
        // the next stormy tick adds no gap.
        if (!ENABLED || activeStorms < 1) {
            previousTickStart = tickStartedNanos;
            previousStormCount = activeStorms;
            return;
        }

        Bucket bucket = BUCKETS.computeIfAbsent(activeStorms, ignored -> new Bucket());
        // A finished group takes no more samples, but gap tracking keeps following the ticks.
        if (bucket.completed) {
            previousTickStart = tickStartedNanos;
            previousStormCount = activeStorms;
            return;
        }
        bucket.workNanos.add(workNanos);
        // A tick gap only counts when the previous tick ran with the same number of storms.
        if (previousTickStart != 0L && previousStormCount == activeStorms) {
            bucket.tickGapsNanos.add(tickStartedNanos - previousTickStart);
        }
        previousTickStart = tickStartedNanos;
        previousStormCount = activeStorms;

        // The report is written once per group, when that group's 400th work sample arrives.
        if (!bucket.completed && bucket.workNanos.size() >= TARGET_TICKS) {
            bucket.completed = true;
            writeResults();
            fendavex.LOGGER.info("Weather benchmark captured {} ticks with {} active storm(s)", TARGET_TICKS, activeStorms);
        }
    }

    private static void writeResults() {
        Path directory = FMLPaths.GAMEDIR.get().resolve("benchmark");
        try {
            Files.createDirectories(directory);
            List<String> csv = new ArrayList<>();
            csv.add("storm_count,sample,weather_tick_ms,tick_gap_ms");
            for (Map.Entry<Integer, Bucket> entry : BUCKETS.entrySet()) {
                Bucket bucket = entry.getValue();
                // The first tick of a run adds work but no gap, so the gap list can be shorter;
                // rows stop at the shorter list.
                int count = Math.min(bucket.workNanos.size(), bucket.tickGapsNanos.size());
                for (int index = 0; index < count; index++) {
                    csv.add(entry.getKey() + "," + index + ","
                            + millis(bucket.workNanos.get(index)) + ","
                            + millis(bucket.tickGapsNanos.get(index)));
                }
            }
            Files.write(directory.resolve("server-weather.csv"), csv, StandardCharsets.UTF_8);

            StringBuilder markdown = new StringBuilder("# Realistic Tornado server benchmark\n\n")
                    .append("Recorded: ").append(Instant.now()).append("\n\n")
                    .append("| Active storms | Samples | Sustained TPS | Weather tick p95 | Weather tick average |\n")
                    .append("|---:|---:|---:|---:|---:|\n");
            for (Map.Entry<Integer, Bucket> entry : BUCKETS.entrySet()) {
                Bucket bucket = entry.getValue();
                if (bucket.workNanos.isEmpty()) {
                    continue;
                }
                double averageGap = average(bucket.tickGapsNanos);
                // Ticks per second comes from the mean gap: a 50,000,000 ns gap gives 20.00 and a
                // 100,000,000 ns gap gives 10.00. The result is capped at 20, and 20 is also used
                // when there are no gaps.
                double tps = averageGap <= 0.0D ? 20.0D : Math.min(20.0D, 1_000_000_000.0D / averageGap);
                markdown.append(String.format(Locale.ROOT,
                        "| %d | %d | %.2f | %.3f ms | %.3f ms |%n",
                        entry.getKey(),
                        bucket.workNanos.size(),
                        tps,
                        percentileMillis(bucket.workNanos, 0.95D),
                        average(bucket.workNanos) / 1_000_000.0D));
            }
            markdown.append("\nThe weather figure measures the full server-owned storm manager tick, including wind, terrain sampling, ")
                    .append("debris, lightning, synchronization, and natural scheduling.\n");
            Files.writeString(directory.resolve("server-weather.md"), markdown, StandardCharsets.UTF_8);
        } catch (IOException exception) {
            fendavex.LOGGER.error("Could not write server weather benchmark", exception);
        }
    }

    private static String millis(long nanos) {
        return String.format(Locale.ROOT, "%.6f", nanos / 1_000_000.0D);
    }

    private static double average(List<Long> values) {
        if (values.isEmpty()) {
            return 0.0D;
        }
        double total = 0.0D;
        for (long value : values) {
            total += value;
        }
        return total / values.size();
    }

    private static double percentileMillis(List<Long> values, double percentile) {
        if (values.isEmpty()) {
            return 0.0D;
        }
        List<Long> ordered = values.stream().sorted(Comparator.naturalOrder()).toList();
        // Nearest-rank index: with 400 samples, ceil(380) - 1 = 379, the 380th smallest value.
        // With one sample, ceil(0.95) - 1 = 0.
        int index = Math.min(ordered.size() - 1, Math.max(0, (int) Math.ceil(ordered.size() * percentile) - 1));
        return ordered.get(index) / 1_000_000.0D;
    }

    /**
     * Holds the samples for one storm count. The two lists grow independently.
     */
    private static final class Bucket {
        private final List<Long> workNanos = new ArrayList<>();
        private final List<Long> tickGapsNanos = new ArrayList<>();
        private boolean completed;
    }
}
