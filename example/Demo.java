/*
 * Runs a Demo instance through the EECComponent accessors, prints the two maps read back, and
 * writes one of them through the middleware logger.
 */
import com.valvotra.middleware.log.MdwLoggerFactory;
import com.valvotra.ty.eec.api.EECComponent;
import com.valvotra.ty.eec.api.assist.EECUtil;

import java.util.Collections;

/**
 * The application that the agent enhances: example/eec-config.info names it.
 */
public class Demo {

    public static void main(String[] args) {
        // The instance is typed as Object so the instanceof result is decided at run time; it
        // prints true only if the loaded Demo class implements EECComponent.
        Object demo = new Demo();
        System.out.println("Demo is an EECComponent: " + (demo instanceof EECComponent));
        EECComponent component = EECUtil.of(demo);
        component.setExtField(Collections.singletonMap("ext", "value"));
        component.setRuntimeContext(Collections.singletonMap("trace", "42"));
        System.out.println("extField = " + component.getExtField());
        System.out.println("runtimeContext = " + component.getRuntimeContext());
        MdwLoggerFactory.getLogger(Demo.class, "demo.log", "demo").info("extField = {}", component.getExtField());
    }
}
