/*
 * Creates objects by reflection. findConstructor picks the first public constructor whose
 * parameter count and types accept the given arguments, and create invokes it and then runs
 * afterburner's Injector on the result. The other methods are variants of create. Dialogs, and
 * stages in createView, get initOwner only when an owner window is given.
 */
package ct.view;

import com.airhacks.afterburner.injection.Injector;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javafx.scene.control.Dialog;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Creates views and other objects by the constructor matching the given arguments, then injects
 * their {@code @Inject} fields from the afterburner Injector.
 */
public class ViewFactory {

    public <T> T create(Class<T> type, Object... args) {
        Constructor<?> constructor = findConstructor(type, args);
        try {
            T instance = type.cast(constructor.newInstance(args));
            // The lookup function passed returns null for every key the Injector asks it for.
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

    /**
     * Creates a dialog owned by the window.
     */
    public <T extends Dialog<?>> T createDialog(Window owner, Class<T> type, Object... args) {
        T dialog = create(type, args);
        // Skipped when the new dialog already has an owner, so one its constructor set is kept.
        if (owner != null && dialog.getOwner() == null) {
            dialog.initOwner(owner);
        }
        return dialog;
    }

    /**
     * Creates a dialog of its own window, owned by the window; the same as createDialog.
     */
    public <T extends Dialog<?>> T createStage(Window owner, Class<T> type, Object... args) {
        return createDialog(owner, type, args);
    }

    /**
     * Creates an object through its no-argument constructor.
     */
    public <T> T getInstance(Class<T> type) {
        return create(type);
    }

    /**
     * Creates the view by its no-argument constructor, owned by the given window.
     */
    public <T> T create(Window owner, Class<T> type) {
        // Calls the varargs createView with no arguments, so the no-argument constructor is
        // chosen.
        return createView(owner, type);
    }

    /**
     * Creates the view by the constructor matching the arguments; a dialog or stage is owned by
     * the given window, if there is one.
     */
    public <T> T createView(Window owner, Class<T> type, Object... args) {
        T view = create(type, args);
        if (owner != null) {
            // Unlike createDialog, this calls initOwner without checking whether the dialog
            // already has an owner.
            if (view instanceof Dialog<?> dialog) {
                dialog.initOwner(owner);
            } else if (view instanceof Stage stage) {
                stage.initOwner(owner);
            }
        }
        return view;
    }

    private static Constructor<?> findConstructor(Class<?> type, Object[] args) {
        // getConstructors yields only public constructors, and the first match is returned, so
        // with several compatible overloads the choice follows reflection's order.
        for (Constructor<?> constructor : type.getConstructors()) {
            Class<?>[] parameters = constructor.getParameterTypes();
            // Counts must match exactly, so two arguments never select a three-parameter or
            // varargs constructor.
            if (parameters.length != args.length) {
                continue;
            }
            boolean matches = true;
            for (int i = 0; i < parameters.length && matches; i++) {
                // A null argument fits any reference parameter but no primitive one. A non-null
                // argument must be an instance of the boxed parameter type, so an Integer argument
                // matches an int parameter through wrap.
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
        // default covers char, the only primitive parameter type not named above.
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
