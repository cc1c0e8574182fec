// Stand-in for LTSA's command-line entry LTSACommand (in ltsa.jar); this is not LTSA.
// Usage as LTSA: java -cp ltsa.jar LTSACommand [-b=minimise] -c=all -i=<fsp> -o=<out> [-x=<dir>].
// It reads the FSP file and writes to <out> one line naming the target it would compose: the last
// || composite, or else the last process. It composes and checks nothing, so it writes no state or
// transition counts, no deadlock or progress results and no .aut file; those come only from LTSA.

import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LTSACommand {

    public static void main(String[] args) throws IOException {
        String in = "";
        String out = "";
        for (String arg : args) {
            if (arg.startsWith("-i=")) {
                in = arg.substring(3);
            } else if (arg.startsWith("-o=")) {
                out = arg.substring(3);
            }
        }
        String fsp;
        try {
            fsp = new String(Files.readAllBytes(Paths.get(in)));
        } catch (Exception ex) {
            System.out.println("Error: cannot read " + in);
            return;
        }
        fsp = fsp.replaceAll("(?s)/\\*.*?\\*/", " ").replaceAll("//[^\n]*", " ");
        String target = last(fsp, "\\|\\|\\s*([A-Z]\\w*)\\s*(?:\\([^)]*\\))?\\s*=");
        if (target == null) {
            // a top-level definition starts the text or follows the '.' that ends the one before
            target = last(fsp, "(?:\\A|\\.)\\s*(?:(?:property|deterministic|minimal)\\s+)?([A-Z]\\w*)\\s*(?:\\([^)]*\\))?\\s*=");
        }
        System.out.println("LTSACommand stand-in, not LTSA: nothing was composed or checked.");
        if (out.length() > 0) {
            try (FileWriter writer = new FileWriter(out)) {
                writer.write("Target: " + (target == null ? "none found" : target) + System.lineSeparator());
            }
        }
    }

    private static String last(String text, String regex) {
        String result = null;
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) {
            result = m.group(1);
        }
        return result;
    }
}
