/*
 * Loads a class by package and class name, gets an object from that class's static no-argument
 * Instance method, and calls its declared methods by reflection. The fluent setters must both run
 * before load. load fills loadedClass and instance, findMethod looks up a Method on the loaded
 * class, and invoke calls that Method on the stored instance. Load failures are swallowed and show
 * up only through isLoaded.
 */
package pribevan.marssdk.reflect;

import java.lang.reflect.Method;

public class ReflectionHelper {
    private String packageName;
    private String className;
    private Object instance = null;
    private Class<?> loadedClass = null;

    /**
     * The class name is packageName + "." + className, for example "a.b" and "C" give "a.b.C"; a
     * nested class would need the "$" form in className.
     */
    public static Class<?> loadClass(String packageName,String className)
            throws ClassNotFoundException {

        return Class.forName(packageName + "." + className);
    }

    public static ReflectionHelper create()
    {
        return new ReflectionHelper();
    }

    /**
     * Despite the name, this constructs nothing itself. It returns whatever the class's static
     * Instance() method returns. getDeclaredMethod finds only an Instance declared on that class
     * itself, not one inherited from a superclass.
     */
    public static Object newInstance(String packageName,
                                      String className) throws Exception {
        Class<?> cls = loadClass(packageName,className);
        Method instance = cls.getDeclaredMethod("Instance");

        return instance.invoke(null);
    }


    @Override
    public String toString() {
        return String.format("ReflectionHelper: packageName:[%s], className:[%s]",
                packageName,
                className);
    }

    /**
     * getDeclaredMethod matches the exact parameter types and ignores inherited methods, so a
     * method declared only in a superclass is not found.
     */
    public static Method findMethod(Class<?> cls, String methodName,
                                     Class<?>[] parameterTypes) throws Exception {
        return cls.getDeclaredMethod(methodName,parameterTypes);
    }

    public ReflectionHelper setClassName(String className)
    {
        this.className = className;
        return this;
    }

    /**
     * Throws only when a name is unset. If the class or its Instance method is missing, both
     * fields are reset to null and the same object is returned, so callers must check isLoaded.
     */
    public ReflectionHelper load()
        throws Exception
    {
        if (this.packageName != null && this.className != null)
        {
            try {
                this.loadedClass = loadClass(packageName,className);
                this.instance = newInstance(packageName,className);

            } catch (Exception e) {
                this.instance = null;
                this.loadedClass = null;
            }
            return this;
        }

        throw new Exception("packageName or className must be set");
    }

    public ReflectionHelper setPackageName(String packageName)
    {
        this.packageName = packageName;
        return this;
    }

    public boolean isLoaded()
    {
        return this.loadedClass != null;
    }

    /**
     * When load failed or never ran, this throws ClassNotFoundException naming className instead
     * of returning null.
     */
    public Method findMethod(String methodName,
                                    Class<?>[] parameterTypes)
            throws Exception
    {
        if (!isLoaded()){
            throw new ClassNotFoundException(String.format(
                    "Class:[%s] is not installed",
                    this.className));
        } else {
            return findMethod(this.loadedClass,methodName,parameterTypes);
        }
    }

    /**
     * The method runs on the object stored by load; for a static method Java ignores that
     * receiver. The return value is discarded.
     */
    public void invoke(Method method, Object[] params)
            throws Exception
    {
        method.invoke(this.instance,params);
    }
}
