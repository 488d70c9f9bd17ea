/*
 * Checks that saved data survives a process restart. It runs the RestartRun main class twice, each
 * time in a separate JVM, and both runs share one home directory with file-backed record storage.
 * Each run prints lines prefixed "RESULT ", which run collects in order, and the test compares the
 * second run's results with the first's.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Profile, scores and settings are kept in the record store across a restart. */
public class RestartTest {

    static List run(File home, String which) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(new String[] { "java", "-Djava.awt.headless=true",
                "-Duser.home=" + home.getAbsolutePath(), "-Drms=file", "-cp", System.getProperty("java.class.path"),
                "RestartRun", which });
        // The log sits in home's parent, so deleteTree(home) leaves it in place and a failure
        // message can point to it.
        File log = new File(home.getParentFile(), "restart-" + which + ".log");
        pb.redirectErrorStream(true);
        pb.redirectOutput(log);
        Process p = pb.start();
        // A run still going after 300 seconds is killed and awaited, so exitValue below can be
        // read without an exception.
        if (!p.waitFor(300, TimeUnit.SECONDS))
            p.destroyForcibly().waitFor();
        List results = new ArrayList();
        BufferedReader in = new BufferedReader(new FileReader(log));
        // The prefix "RESULT " is 7 characters long, so substring(7) keeps only the reported
        // value.
        for (String line; (line = in.readLine()) != null;)
            if (line.startsWith("RESULT "))
                results.add(line.substring(7));
        in.close();
        assertEquals(which + " run " + results + ", see " + log, 0, p.exitValue());
        return results;
    }

    @Test
    public void aSecondStartSkipsWhatIsSavedAndKeepsProfileScoresAndSettings() throws Exception {
        File home = new File("target/restart-home").getAbsoluteFile();
        // Starting from an empty home makes the first run begin with no saved records.
        deleteTree(home);
        List first = run(home, "first");
        List second = run(home, "second");
        String slots = (String) second.get(0);
        assertTrue(slots, slots.endsWith(", 3, 4, 5, 19]"));
        assertTrue((String) first.get(0), ((String) first.get(0)).indexOf("instructions=1 ") > 0);
        assertEquals(first.get(0), second.get(1));
    }

    static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null)
            for (int i = 0; i < children.length; i++)
                deleteTree(children[i]);
        f.delete();
    }
}
