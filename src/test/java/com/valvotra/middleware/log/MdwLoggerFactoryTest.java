/*
 * Tests the middleware logger factory by writing through it and reading the file back. The factory
 * must return the same logger for repeated lookups, fill {} placeholders in order, and put an
 * error's stack trace after its line. A limited logger must fold repeats into one line plus a
 * count, and blank names must be rejected. Files are found under the directory named by the
 * com.valvotra.middleware.log.baseDir system property.
 */
package com.valvotra.middleware.log;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class MdwLoggerFactoryTest {

    /** The lines of this run, from the last one that holds the marker; FileHandler names the first file ".0" and appends. */
    private static List<String> linesFrom(String dirName, String fileName, String marker) throws Exception {
        File file = new File(System.getProperty("com.valvotra.middleware.log.baseDir"), dirName + "/" + fileName + ".0");
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        // Walks back from the last line to the newest line holding the marker; if none holds it,
        // the walk stops at index 0 and the whole file is returned.
        int from = lines.size() - 1;
        while (from > 0 && !lines.get(from).contains(marker)) {
            from--;
        }
        return lines.subList(from, lines.size());
    }

    @Test
    public void writesFormattedLinesAndStackTraces() throws Exception {
        Logger logger = MdwLoggerFactory.getLogger(MdwLoggerFactoryTest.class, "app.log", "biz");
        assertSame(logger, MdwLoggerFactory.getLogger(MdwLoggerFactoryTest.class, "app.log", "biz"));

        // The template has three placeholders but there are only two arguments, so the third {}
        // stays literal: "order 42 paid yes {}".
        logger.info("order {} paid {} {}", 42, "yes");
        logger.error("pay failed", new IllegalStateException("boom"));

        List<String> lines = linesFrom("biz", "app.log", " INFO [");
        String name = MdwLoggerFactoryTest.class.getCanonicalName();
        assertTrue(lines.get(0), lines.get(0).endsWith(" INFO [" + name + "] order 42 paid yes {}"));
        assertTrue(lines.get(1), lines.get(1).endsWith(" ERROR [" + name + "] pay failed"));
        // The line after the error line is the first line of printStackTrace output, which is the
        // exception's toString.
        assertEquals("java.lang.IllegalStateException: boom", lines.get(2));
        assertTrue(lines.get(3).contains("writesFormattedLinesAndStackTraces"));
    }

    @Test
    public void limiterWritesRepeatsOnceThenASummary() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Logger logger = MdwLoggerFactory.getLogger("limited", "limited.log", "biz", true);
        // The limiter's own thread must not keep the JVM from exiting.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertTrue(thread.getName(), before.contains(thread) || thread.isDaemon());
        }
        // Starts early in a second, so the three calls share one one-second window.
        while (System.currentTimeMillis() % 1000 > 300 || System.currentTimeMillis() % 1000 < 150) {
            Thread.sleep(20);
        }
        for (int i = 0; i < 3; i++) {
            logger.warn("disk {} full", i);
        }
        // Waits long enough for the summary line of the repeated calls to be in the file before
        // reading it.
        Thread.sleep(2500);

        List<String> messages = linesFrom("biz", "limited.log", "] disk 0 full").stream()
                .map(line -> line.substring(line.indexOf("] ") + 2)).collect(Collectors.toList());
        // The calls with i = 1 and 2 are expected to appear only as the count in "(2) disk 0
        // full".
        assertEquals("[disk 0 full, (2) disk 0 full]", messages.toString());
    }

    @Test
    public void blankNamesThrow() {
        // One case has a blank logger name and the other an empty file name; each must throw.
        String[][] cases = {{" ", "a.log", "biz"}, {"name", "", "biz"}};
        for (String[] c : cases) {
            try {
                MdwLoggerFactory.getLogger(c[0], c[1], c[2]);
                fail("no exception for " + String.join(",", c));
            } catch (RuntimeException expected) {
                // expected
            }
        }
    }
}
