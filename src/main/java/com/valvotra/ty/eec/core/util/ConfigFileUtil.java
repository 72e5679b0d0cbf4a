/*
 * Reads a set of class names, one per line, from a UTF-8 text file. The path comes from the
 * eec.config.path system property, or the relative default file when that property is unset.
 */
package com.valvotra.ty.eec.core.util;

import com.valvotra.ty.eec.core.SuperstitionPrinter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

public class ConfigFileUtil {

    private static final String eeConfigPath = "eec.config.path";
    private static  final String defaultEeConfigPath="eec-config.info";
    public static Set<String> getClassList()  {
        // A relative path, such as the default, is resolved against the JVM's working directory.
        String path = System.getProperty(eeConfigPath, defaultEeConfigPath);
        SuperstitionPrinter.superstition("eec.config.path = "+path);
        Set<String> classList=new HashSet<String>();
        try {
            // A missing file is not an error: the result is an empty set.
            if(!new File(path).exists()){
                return classList;
            }
            try (BufferedReader in = new BufferedReader(new InputStreamReader(Files.newInputStream(new File(path).toPath()), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    // Every line is kept as it is, with no trimming, so blank lines add an empty
                    // string and repeated lines collapse into one.
                    classList.add(line);
                }
            }
            for(String ss:classList){
                SuperstitionPrinter.superstition("eec.config classList = "+ss);
            }
            return classList;
        } catch (Exception e) {
            // I/O failures are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
