package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Stand-in for the Kingdee BOS platform: calls a micro-service, the class that the program's service
 * registry ({@code services.properties}) names for it, in this process.
 */
public class DispatchServiceHelper {

    /**
     * cloudId and appId are ignored in this stub, which finds the service by name alone; the
     * platform uses them to route the call.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        Properties registry = new Properties();
        try (InputStream in = DispatchServiceHelper.class.getClassLoader().getResourceAsStream("services.properties")) {
            registry.load(in);
            Object service = Class.forName(registry.getProperty(serviceName)).getDeclaredConstructor().newInstance();
            for (Method method : service.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                    return method.invoke(service, params);
                }
            }
            throw new IllegalArgumentException(serviceName + "." + methodName);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
