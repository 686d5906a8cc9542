/*
 * Loads classes by name per ClassLoader and remembers each result, so repeated lookups of the same
 * name on the same loader return the cached Class without calling Class.forName again.
 * loadClassOrThrow wraps that lookup and turns lookup failures into FragmentException messages
 * about fragment instantiation. Subclasses supply createFragmentHandler.
 */
package unnamed;

public abstract class FragmentClassCache {
    /**
     * Two-level cache shared by all callers: the outer map is keyed by ClassLoader, and each value
     * is an inner map from class name to Class.
     */
    public static final ClassCacheMap loaderClassCache = new ClassCacheMap();

    public static Class loadClass(ClassLoader loader, String className) throws ClassNotFoundException {
        ClassCacheMap classesForLoader = (ClassCacheMap) loaderClassCache.get(loader);
        if (classesForLoader == null) {
            classesForLoader = new ClassCacheMap();
            loaderClassCache.put(loader, classesForLoader);
        }

        Class res = (Class) classesForLoader.get(className);
        if (res != null) {
            return res;
        } else {
            // Passing false loads the class without running its static initializers; the class is
            // initialized later, on first real use.
            res = Class.forName(className, false, loader);
            classesForLoader.put(className, res);
        }

        return res;
    }

    /**
     * Both failures are rethrown as FragmentException with the cause attached; the
     * ClassCastException branch describes a class that is not a valid Fragment subclass.
     */
    public static Class loadClassOrThrow(ClassLoader loader, String className) {
        try {
            return loadClass(loader, className);
        } catch (ClassNotFoundException nfe) {
            throw new FragmentException(StringUtil.concat("Unable to instantiate fragment ", className, ": make sure class name exists"), nfe);
        } catch (ClassCastException cce) {
            throw new FragmentException(StringUtil.concat("Unable to instantiate fragment ", className, ": make sure class is a valid subclass of Fragment"), cce);
        }
    }

    public abstract FragmentHandler createFragmentHandler(String classId);
}
