/*
 * Groups timed calls into per-minute counters keyed by source system, target system and call type.
 * addCounter finds or starts the counter for the current minute at the head of each key's queue,
 * then adds the call's time and outcome to it. getCounters removes finished minutes for reporting.
 * A single shared instance holds all queues, and each queue is locked while counters are added to
 * or removed from it.
 */
package com.telmezo.aop.shared;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SystemCallCounterManager {
    private static SystemCallCounterManager instance = new SystemCallCounterManager();

    public static SystemCallCounterManager getInstance() {
        return instance;
    }

    /**
     * Each queue holds counters newest first; after a drain, at most the current minute's counter
     * remains.
     */
    private Map<String, LinkedList<Counter>> data = new ConcurrentHashMap<>();

    public void addCounter(String fromSys, String toSys, String type, long time, boolean success) {
        // Key example: "srv", "(123) DB 12" and "S" give "srv(123) DB 12S".
        String key = new StringBuilder(String.valueOf(fromSys)).append(toSys).append(type).toString();
        LinkedList<Counter> q = this.data.get(key);
        if (q == null) {
            q = new LinkedList<>();
            LinkedList<Counter> prev = this.data.putIfAbsent(key, q);
            if (prev != null)
                q = prev;
        }

        Counter c = null;
        synchronized (q) {
            c = q.peek();
            // A new counter starts when the queue is empty or the head's minute has ended.
            // Calendar fields 13 and 14 are SECOND and MILLISECOND, so sysTime is the start of the
            // current minute. A call at 45 s past a minute gets sysTime at 0 s; a call 20 s into
            // the next minute finds sysTime plus 60000 passed and opens a new head.
            if ((c == null) || (c.sysTime + 60000L < System.currentTimeMillis())) {
                c = new Counter();
                c.fromSys = fromSys;
                c.toSys = toSys;
                c.type = type;
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                c.sysTime = cal.getTimeInMillis();
                q.addFirst(c);
            }
            c.count += 1;
            c.total += time;
            c.max = Math.max(c.max, time);
            // min is taken from the first call, because a new counter's min field starts at 0 and
            // Math.min would otherwise keep it there.
            if (c.count == 1)
                c.min = time;
            else {
                c.min = Math.min(c.min, time);
            }
            if (!success)
                c.errors += 1;
        }
    }

    /**
     * Returns every counter except the current minute's: older entries are removed from the tail,
     * oldest first, and the last remaining one only once its minute has passed. For example, a
     * queue holding minutes 3, 2 and 1, drained at 3 min 30 s, yields 1 and 2 and keeps 3.
     */
    public List<Counter> getCounters() {
        ArrayList<Counter> list = new ArrayList<>();
        for (Map.Entry<String, LinkedList<Counter>> e : this.data.entrySet()) {
            LinkedList<Counter> q = e.getValue();

            synchronized (q) {
                while (q.size() > 1) {
                    list.add(q.removeLast());
                }
                if ((q.size() == 1) && (q.peek().sysTime < System.currentTimeMillis() - 60000L)) {
                    list.add(q.removeFirst());
                }
            }
        }
        return list;
    }

    /**
     * Times are in whatever unit callers pass; SqlContextManager passes milliseconds.
     */
    public static class Counter {
        String fromSys;
        String toSys;
        String type;
        String databaseName;
        volatile long sysTime;
        volatile int count;
        volatile int errors;
        volatile long total;
        volatile long max;
        volatile long min;
        volatile int toSysGroupCount;

        public String getFromSys() {
            return this.fromSys;
        }

        public void setFromSys(String sys) {
            this.fromSys = sys;
        }

        public String toString() {
            return "Counter [fromSys=" + this.fromSys + ", toSys=" + this.toSys + ", type=" + this.type + ", databaseName=" + this.databaseName + ", sysTime=" + this.sysTime + ", count=" + this.count + ", errors=" + this.errors + ", total=" + this.total + ", max=" + this.max + ", min=" + this.min + ", toSysGroupCount=" + this.toSysGroupCount + "]";
        }

        public String getToSys() {
            return this.toSys;
        }

        public void setToSys(String toSys) {
            this.toSys = toSys;
        }

        public String getType() {
            return this.type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public long getSysTime() {
            return this.sysTime;
        }

        public void setSysTime(long sysTime) {
            this.sysTime = sysTime;
        }

        public int getCount() {
            return this.count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getErrors() {
            return this.errors;
        }

        public void setErrors(int errors) {
            this.errors = errors;
        }

        public long getTotal() {
            return this.total;
        }

        public void setTotal(long total) {
            this.total = total;
        }

        public long getMax() {
            return this.max;
        }

        public void setMax(long max) {
            this.max = max;
        }

        public long getMin() {
            return this.min;
        }

        public void setMin(long min) {
            this.min = min;
        }

        public int getToSysGroupCount() {
            return this.toSysGroupCount;
        }

        public void setToSysGroupCount(int toSysGroupCount) {
            this.toSysGroupCount = toSysGroupCount;
        }

        public String getDatabaseName() {
            return this.databaseName;
        }

        public void setDatabaseName(String databaseName) {
            this.databaseName = databaseName;
        }
    }
}
