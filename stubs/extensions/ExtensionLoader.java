package extensions;

import java.lang.reflect.Constructor;

/**
 * Stand-in for media3's extractor extension loader (private in the library) that MediaHolder
 * asks: loadConstructor finds the extension's constructor, ClassNotFoundException if it is absent.
 */
public class ExtensionLoader {
    public Constructor loadConstructor() throws ClassNotFoundException, NoSuchMethodException {
        throw new ClassNotFoundException();
    }
}
