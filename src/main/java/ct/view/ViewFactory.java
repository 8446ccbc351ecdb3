package ct.view;

import com.airhacks.afterburner.injection.Injector;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Creates views and other objects by the constructor matching the given arguments, then injects
 * their {@code @Inject} fields from the afterburner Injector.
 */
public class ViewFactory {

    public <T> T create(Class<T> type, Object... args) {
        Constructor<?> constructor = findConstructor(type, args);
        try {
            T instance = type.cast(constructor.newInstance(args));
            Injector.injectMembers(instance, key -> null);
            return instance;
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Could not create " + type.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create " + type.getName(), e);
        }
    }

    public <T> T createView(Class<T> type, Object... args) {
        return create(type, args);
    }

    private static Constructor<?> findConstructor(Class<?> type, Object[] args) {
        for (Constructor<?> constructor : type.getConstructors()) {
            Class<?>[] parameters = constructor.getParameterTypes();
            if (parameters.length != args.length) {
                continue;
            }
            boolean matches = true;
            for (int i = 0; i < parameters.length && matches; i++) {
                matches = args[i] == null ? !parameters[i].isPrimitive() : wrap(parameters[i]).isInstance(args[i]);
            }
            if (matches) {
                return constructor;
            }
        }
        throw new IllegalArgumentException("No public constructor of " + type.getName() + " takes " + args.length + " such argument(s)");
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        return switch (type.getName()) {
            case "boolean" -> Boolean.class;
            case "int" -> Integer.class;
            case "long" -> Long.class;
            case "double" -> Double.class;
            case "float" -> Float.class;
            case "short" -> Short.class;
            case "byte" -> Byte.class;
            default -> Character.class;
        };
    }
}
