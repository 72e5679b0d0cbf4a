package com.valvotra.ty.eec.agent;

import com.valvotra.ty.eec.agent.superstition.FixClass;
import com.valvotra.ty.eec.core.util.ConfigFileUtil;
import com.valvotra.ty.eec.core.util.JarFileReader;

import java.lang.instrument.Instrumentation;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.skywalking.apm.dependencies.net.bytebuddy.agent.builder.AgentBuilder;
import org.apache.skywalking.apm.dependencies.net.bytebuddy.matcher.ElementMatchers;

/**
 * The agent's start (-javaagent): the classes named by FixClass, the config file and the plugin
 * jars are made to implement EECComponent by Transformer.
 */
public class EECAgent {

    public static void premain(String agentArgs, Instrumentation instrumentation) throws Exception {
        Set<String> classNames = new HashSet<>(Arrays.asList(FixClass.clazz_array));
        classNames.addAll(ConfigFileUtil.getClassList());
        classNames.addAll(JarFileReader.getClassList());
        new AgentBuilder.Default()
                .type(ElementMatchers.namedOneOf(classNames.toArray(new String[0])))
                .transform(new Transformer())
                .installOn(instrumentation);
    }
}
