// Stand-in host driver, written for this project: prints game messages and keeps them for inspection.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Console {
    public static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());

    public static void print(String line) {
        LOG.add(line);
        System.out.println(line);
        System.out.flush();
    }

    private Console() {
    }
}
