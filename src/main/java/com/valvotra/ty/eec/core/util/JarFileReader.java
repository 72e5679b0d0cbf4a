/*
 * Gathers class names from plugin jars. It scans one directory for .jar files and reads the lines
 * of each jar's first entry whose name contains eec-config.info. The results are merged into a
 * list without duplicates.
 */
package com.valvotra.ty.eec.core.util;

import com.valvotra.ty.eec.core.SuperstitionPrinter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class JarFileReader {

    private static final String fileName = "eec-config.info";
    private static final String pluginPath = "eec.plugin.path";
    /**
     * Evaluated once, when the class initialises. It is used only when the eec.plugin.path
     * property is unset at call time.
     */
    private static  final String defaultPluginPath=System.getProperty("user.home")+"/plugins";
    public static List<String> getClassList() throws Exception {
        String path = System.getProperty(pluginPath, defaultPluginPath);
        SuperstitionPrinter.superstition("eec.plugin.path = " + path);
        // Maps each jar path to its own lines, so the log below can show which jar supplied which
        // names.
        Map<String, List<String>> classList4Path = getClassList4Path(path);
        for (String jar : classList4Path.keySet()) {
            SuperstitionPrinter.superstition("jar = "+jar+", classList = "+classList4Path.get(jar));
        }
        Set<String> classList = new HashSet<>();
        for (List<String> strings : classList4Path.values()) {
            classList.addAll(strings);
        }
        // Drops the empty string that blank lines in a config entry produce.
        classList.remove("");
        for (String s : classList) {
            SuperstitionPrinter.superstition("plugin jar classList = " + s);
        }
        // The list comes from a HashSet, so its order is not fixed.
        return new ArrayList<>(classList);

    }

    /**
     * A missing path, a plain file or an empty directory all give an empty map instead of an
     * exception.
     */
    public static Map<String, List<String>> getClassList4Path(String dir) throws Exception {
        File file = new File(dir);
        if(!file.exists()){
            SuperstitionPrinter.superstition("dir = "+dir+" not exist");
            return new HashMap<>();
        }
        if(!file.isDirectory()){
            SuperstitionPrinter.superstition("dir = "+dir+" is not directory");
            return new HashMap<>();
        }
        String[] list = file.list();
        if(list == null || list.length == 0){
            SuperstitionPrinter.superstition("dir = "+dir+" is empty");
            return new HashMap<>();
        }
        Map<String, List<String>> result = new HashMap<>();
        for (String s : list) {
            // Only direct children ending in .jar are read; subdirectories are not searched.
            if(s.endsWith(".jar")){
                // The key joins the directory and the file name with '/', so a dir ending in '/'
                // yields a double slash.
                String jar = dir + "/" + s;
                result.put(jar, read(jar));
            }
        }
        return result;
    }

    public static List<String> read(String jarPath) throws Exception {
        List<String> result = new ArrayList<>();
        try (JarFile jarFile = new JarFile(jarPath)) {

            Enumeration<JarEntry> entryEnumeration = jarFile.entries();
            while (entryEnumeration.hasMoreElements()){
                JarEntry entry = entryEnumeration.nextElement();
                // Matching uses contains, so an entry in any subfolder, or one with a longer name,
                // such as META-INF/eec-config.info, also qualifies.
                if(!entry.getName().contains(fileName)){
                    continue;
                }
                // Lines are decoded with the platform default charset.
                try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(jarFile.getInputStream(entry)))) {
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        result.add(line);
                    }
                }
                // Only the first matching entry is read; later matches in the same jar are
                // ignored.
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            SuperstitionPrinter.superstition("read jar file error, jarPath = " + jarPath);
        }
        return result;
    }
}
