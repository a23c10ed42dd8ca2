package sources;

import loading.Loader;
import renderers.AiData;
import renderers.Renderer;

/**
 * Stand-in for a library source whose state MediaHolder sets (the library is not on the
 * classpath): the loader, renderer, output format and time.
 */
public class SourceHolder {
    public final State state = new State();

    public static final class State {
        public Loader loader;
        public Renderer renderer;
        public AiData data;
        public long time;
    }
}
