// Stand-in for the UC Apollo media SDK's com.uc.apollo.media.base.Statistic: hands the players'
// statistics (a code and its key/value pairs) to every outputter added.
package com.uc.apollo.media.base;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Statistic {

    public interface Outputter {
        void write(int what, Map<String, String> stat);
    }

    private static final List<Outputter> sOutputters = new CopyOnWriteArrayList<>();

    public static void addOutputter(Outputter outputter) {
        if (outputter != null && !sOutputters.contains(outputter)) {
            sOutputters.add(outputter);
        }
    }

    public static void removeOutputter(Outputter outputter) {
        sOutputters.remove(outputter);
    }

    public static void write(int what, Map<String, String> stat) {
        for (Outputter outputter : sOutputters) {
            outputter.write(what, stat);
        }
    }
}
