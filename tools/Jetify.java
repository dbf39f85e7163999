import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Collections;

/**
 * Build step: rewrites an AAR that still uses android.support to androidx (run by tools/android.sh).
 * Usage: java -cp 'target/jetifier/*' tools/Jetify.java IN.aar OUT.aar
 */
public class Jetify {
    public static void main(String[] args) {
        // args[0] is the input AAR and args[1] the output. Fewer than two arguments throws
        // ArrayIndexOutOfBoundsException.
        Processor processor = Processor.Companion.createProcessor(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false, "latest", null);
        processor.transform(Collections.singleton(new FileMapping(new File(args[0]), new File(args[1]))), false);
    }
}
