/*
 * Answers a single metric request of the form "System -> Attribute" with the value as a string.
 * Host CPU, memory, swap and file-system figures come from SigarStats, and JVM heap and non-heap
 * usage comes from the platform MemoryMXBean. getValue splits the request, picks a branch by the
 * system part and then by the exact attribute text. It converts byte counts to whole megabytes or
 * ratios to whole percentages. No state is kept between calls, so every call queries the sources
 * afresh. Unmatched names yield "Unkown" and any exception raised while reading yields
 * "Unavailable".
 */
package com.telmezo.alerts.collector;

import com.telmezo.sigar.SigarStats;
import com.telmezo.utils.Log;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

import org.hyperic.sigar.Mem;
import org.hyperic.sigar.Swap;

public class PlatformCollector {

/**
 * Binary multiples: KILO is 1024 and MEGA is 1048576, so a long byte count divided by MEGA gives
 * whole megabytes, truncated; 8589934592 bytes becomes 8192.
 */
private static final int KILO = 1024;
private static final int MEGA = KILO * KILO;

    /**
     * Both parts are matched case-sensitively and must equal the listed labels exactly after
     * trimming; when the method returns, the result is a decimal number, "Unkown" or
     * "Unavailable".
     */
    public String getValue(String property) {

        // The split and indexing sit outside the try block, so a property without "->" throws
        // ArrayIndexOutOfBoundsException, and a null property throws NullPointerException, to the
        // caller instead of returning "Unavailable".
        String[] tokens = property.split("->");

        String system = tokens[0].trim();
        // Only the first two tokens are used, so "CPU -> Usage -> x" is read as CPU and Usage.
        String attribute = tokens[1].trim();

        try {

            if (system.equals("CPU")) {
                if (attribute.equals("Usage")) {
                    // The CPU usage value is returned as SigarStats gives it, without rounding or
                    // scaling here.
                    return String.valueOf(SigarStats.getInstance().getCPUUsage());
                } else if (attribute.equals("Load Average 1 Minute")) {
                    // Load averages are scaled by 100 and rounded to a long, so a 1-minute load of
                    // 0.756 is returned as "76"; indexes 0, 1 and 2 serve the 1, 5 and 15 minute
                    // labels.
                    return String.valueOf(Math.round(SigarStats.getInstance().getLoadAverage()[0] * 100));
                } else if (attribute.equals("Load Average 5 Minute")) {
                    return String.valueOf(Math.round(SigarStats.getInstance().getLoadAverage()[1] * 100));
                } else if (attribute.equals("Load Average 15 Minute")) {
                    return String.valueOf(Math.round(SigarStats.getInstance().getLoadAverage()[2] * 100));
                } else {
                    return "Unkown";
                }
            } else if (system.equals("Memory")) {
                // The Mem snapshot is fetched before the attribute is checked, so an unknown
                // attribute still queries SigarStats and can still end in "Unavailable"; the swap
                // and JVM branches fetch first in the same way.
                Mem mem = SigarStats.getInstance().getMem();
                if (attribute.equals("Total (MB)")) {
                    return String.valueOf(mem.getTotal() / MEGA);
                } else if (attribute.equals("Used (MB)")) {
                    return String.valueOf(mem.getUsed() / MEGA);
                } else if (attribute.equals("Used Percent")) {
                    // Mem supplies the percentage itself and it is only rounded here, unlike the
                    // swap branch, where the percentage is computed.
                    return String.valueOf(Math.round(mem.getUsedPercent()));
                } else if (attribute.equals("Free (MB)")) {
                    return String.valueOf(mem.getFree() / MEGA);
                } else if (attribute.equals("Free Percent")) {
                    return String.valueOf(Math.round(mem.getFreePercent()));
                } else {
                    return "Unkown";
                }
            } else if (system.equals("Swap")) {
                Swap swap = SigarStats.getInstance().getSwap();
                if (attribute.equals("Total (MB)")) {
                    return String.valueOf(swap.getTotal() / MEGA);
                } else if (attribute.equals("Used (MB)")) {
                    return String.valueOf(swap.getUsed() / MEGA);
                } else if (attribute.equals("Used Percent")) {
                    // The swap percentage is used over total times 100 in floating point, so 512
                    // MB used of 2048 MB gives 25. With no swap, total is 0, the double division
                    // gives NaN and Math.round returns 0.
                    return String.valueOf(Math.round(((double) swap.getUsed() / swap.getTotal()) * 100));
                } else if (attribute.equals("Free (MB)")) {
                    return String.valueOf(swap.getFree() / MEGA);
                } else if (attribute.equals("Free Percent")) {
                    return String.valueOf(Math.round(((double) swap.getFree() / swap.getTotal()) * 100));
                } else {
                    return "Unkown";
                }
            } else if (system.equals("JVM Heap Memory")) {
                MemoryMXBean bean = ManagementFactory.getMemoryMXBean();
                MemoryUsage mem = bean.getHeapMemoryUsage();
                if (attribute.equals("Max (MB)")) {
                    // MemoryUsage reports max as -1 when no maximum is defined, and the long
                    // division then gives 0 here.
                    return String.valueOf(mem.getMax() / MEGA);
                } else if (attribute.equals("Used (MB)")) {
                    return String.valueOf(mem.getUsed() / MEGA);
                } else if (attribute.equals("Used Percent")) {
                    return String.valueOf(Math.round(((double) mem.getUsed() / mem.getMax()) * 100));
                } else if (attribute.equals("Free (MB)")) {
                    // Free is derived as max minus used, not from committed memory, so it measures
                    // headroom up to the maximum heap size.
                    return String.valueOf((mem.getMax() - mem.getUsed()) / MEGA);
                } else if (attribute.equals("Free Percent")) {
                    return String.valueOf(Math.round(((double) (mem.getMax() - mem.getUsed()) / mem.getMax()) * 100));
                } else {
                    return "Unkown";
                }
            } else if (system.equals("JVM NonHeap Memory")) {
                MemoryMXBean bean = ManagementFactory.getMemoryMXBean();
                // The same five calculations as the heap branch are applied to non-heap usage,
                // except that Used Percent, Free (MB) and Free Percent are "Unavailable" when max is -1.
                MemoryUsage mem = bean.getNonHeapMemoryUsage();
                if (attribute.equals("Max (MB)")) {
                    return String.valueOf(mem.getMax() / MEGA);
                } else if (attribute.equals("Used (MB)")) {
                    return String.valueOf(mem.getUsed() / MEGA);
                } else if (mem.getMax() < 0 && (attribute.equals("Used Percent") || attribute.equals("Free (MB)") || attribute.equals("Free Percent"))) {
                    return "Unavailable";
                } else if (attribute.equals("Used Percent")) {
                    return String.valueOf(Math.round(((double) mem.getUsed() / mem.getMax()) * 100));
                } else if (attribute.equals("Free (MB)")) {
                    return String.valueOf((mem.getMax() - mem.getUsed()) / MEGA);
                } else if (attribute.equals("Free Percent")) {
                    return String.valueOf(Math.round(((double) (mem.getMax() - mem.getUsed()) / mem.getMax()) * 100));
                } else {
                    return "Unkown";
                }
            } else if (system.startsWith("Disk ")) {
                // Everything after the "Disk " prefix is taken as the file-system name passed to
                // getFileSystemUsage, so "Disk /var" queries "/var"; trimming has already removed
                // outer spaces.
                String disk = system.substring(5);
                if (attribute.equals("Used (MB)")) {
                    // These usage figures are divided by KILO, not MEGA, so they are treated as
                    // kilobytes, and 2097152 becomes 2048 MB. The disk branch has no Total
                    // attribute.
                    return String.valueOf(SigarStats.getInstance().getSigar().getFileSystemUsage(disk).getUsed() / KILO);
                } else if (attribute.equals("Used Percent")) {
                    long total = SigarStats.getInstance().getSigar().getFileSystemUsage(disk).getTotal();
                    long used = SigarStats.getInstance().getSigar().getFileSystemUsage(disk).getUsed();
                    // Each getFileSystemUsage call queries again; the percentage is used over
                    // total, so 30 GB of 120 GB returns 25.
                    return String.valueOf(Math.round(((double) used / total) * 100));
                } else if (attribute.equals("Free (MB)")) {
                    return String.valueOf(SigarStats.getInstance().getSigar().getFileSystemUsage(disk).getFree() / KILO);
                } else if (attribute.equals("Free Percent")) {
                    long total = SigarStats.getInstance().getSigar().getFileSystemUsage(disk).getTotal();
                    long free = SigarStats.getInstance().getSigar().getFileSystemUsage(disk).getFree();
                    return String.valueOf(Math.round(((double) free / total) * 100));
                } else {
                    return "Unkown";
                }
            } else {
                return "Unkown";
            }
        } catch (Exception e) {
            // Any exception raised inside the branches is logged with the full property text and
            // reported as "Unavailable" rather than rethrown.
            Log.error("Error getting platform stats for " + property, e);
            return "Unavailable";
        }
    }

    /**
     * Prints the ten JVM heap and non-heap readings, whose branches never call SigarStats, to
     * standard output; the requests put spaces around "->", which getValue trims off.
     */
    public static void main(String[] args) {
        PlatformCollector collector = new PlatformCollector();
        System.out.println(collector.getValue("JVM Heap Memory" + " -> " + "Max (MB)"));
        System.out.println(collector.getValue("JVM Heap Memory" + " -> " + "Used (MB)"));
        System.out.println(collector.getValue("JVM Heap Memory" + " -> " + "Used Percent"));
        System.out.println(collector.getValue("JVM Heap Memory" + " -> " + "Free (MB)"));
        System.out.println(collector.getValue("JVM Heap Memory" + " -> " + "Free Percent"));
        System.out.println(collector.getValue("JVM NonHeap Memory" + " -> " + "Max (MB)"));
        System.out.println(collector.getValue("JVM NonHeap Memory" + " -> " + "Used (MB)"));
        System.out.println(collector.getValue("JVM NonHeap Memory" + " -> " + "Used Percent"));
        System.out.println(collector.getValue("JVM NonHeap Memory" + " -> " + "Free (MB)"));
        System.out.println(collector.getValue("JVM NonHeap Memory" + " -> " + "Free Percent"));
    }
}
