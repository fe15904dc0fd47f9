/*
 * Deserializes objects from a stream and resolves each class name through a ClassLoader supplied
 * by the caller, so classes that loader knows can be read back.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * ObjectInputStream which resolves classes through a specified ClassLoader
 * before the default ObjectInputStream behavior.
 */
final class ClassLoaderObjectInputStream extends ObjectInputStream {

    final ClassLoader loader;

    ClassLoaderObjectInputStream(InputStream in, ClassLoader classLoader) throws IOException {
        super(in);
        this.loader = classLoader;
    }

    @Override
    public Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        String name = desc.getName();
        // Passing false loads the class without running its static initializers.
        Class<?> loadedClass = Class.forName(name, false, loader);
        if (loadedClass == null) {
            return super.resolveClass(desc);
        } else {
            return loadedClass;
        }
    }
}
