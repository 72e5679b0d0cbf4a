package com.valvotra.middleware.log.util;

import java.util.Properties;

/**
 * @description: 日志配置, 来自 JVM 系统属性 (-Dcom.valvotra.middleware.log.*)
 */
public class LogConfigLoader {

    public static Properties getProperties() {
        return System.getProperties();
    }
}
