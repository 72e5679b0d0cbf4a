/*
 * Checks the two sources of class names the agent reads. One is a config file found through the
 * eec.config.path system property. The other is the eec-config.info entries inside jars in the
 * folder named by eec.plugin.path. Each test clears its property in finally so it cannot leak into
 * other tests.
 */
package com.valvotra.ty.eec.core.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.TreeSet;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ClassListTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void configFileGivesItsLinesAndAMissingFileNone() throws Exception {
        File config = folder.newFile("eec-config.info");
        Files.write(config.toPath(), "a.B\nc.D\na.B\n".getBytes(StandardCharsets.UTF_8));
        try {
            System.setProperty("eec.config.path", config.getPath());
            // The repeated a.B line counts once, since the result must equal a two-element set.
            assertEquals(new HashSet<>(Arrays.asList("a.B", "c.D")), ConfigFileUtil.getClassList());

            System.setProperty("eec.config.path", new File(folder.getRoot(), "missing.info").getPath());
            // A path to a file that does not exist gives an empty result rather than an exception.
            assertTrue(ConfigFileUtil.getClassList().isEmpty());
        } finally {
            System.clearProperty("eec.config.path");
        }
    }

    @Test
    public void pluginJarsGiveTheirNamesWithoutTheEmptyLine() throws Exception {
        File plugins = folder.newFolder("plugins");
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(plugins, "plugin.jar")))) {
            jar.putNextEntry(new ZipEntry("eec-config.info"));
            jar.write("x.Y\n\nz.W\n".getBytes(StandardCharsets.UTF_8));
        }
        // A file named like a jar that is not a zip must be skipped without failing the scan of
        // the other jar.
        Files.write(new File(plugins, "broken.jar").toPath(), "no jar".getBytes(StandardCharsets.UTF_8));
        try {
            System.setProperty("eec.plugin.path", plugins.getPath());
            // A TreeSet sorts the names so the string comparison does not depend on order; the
            // blank line between x.Y and z.W must not appear.
            assertEquals("[x.Y, z.W]", new TreeSet<>(JarFileReader.getClassList()).toString());
        } finally {
            System.clearProperty("eec.plugin.path");
        }
    }
}
