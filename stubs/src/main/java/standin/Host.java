// Stand-in host driver, written for this project: the game directory and side, set by Game before anything loads.
package standin;

import java.nio.file.Path;

public final class Host {
    public static Path gameDir = Path.of(".");
    public static boolean client;

    private Host() {
    }
}
