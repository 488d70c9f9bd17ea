import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Profile, scores and settings are kept in the record store across a restart. */
public class RestartTest {

    static List run(File home, String which) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(new String[] { "java", "-Djava.awt.headless=true",
                "-Duser.home=" + home.getAbsolutePath(), "-Drms=file", "-cp", System.getProperty("java.class.path"),
                "RestartRun", which });
        pb.redirectErrorStream(true);
        Process p = pb.start();
        List results = new ArrayList();
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        for (String line; (line = in.readLine()) != null;)
            if (line.startsWith("RESULT "))
                results.add(line.substring(7));
        assertEquals(which + " run " + results, 0, p.waitFor());
        return results;
    }

    @Test
    public void aSecondStartSkipsWhatIsSavedAndKeepsProfileScoresAndSettings() throws Exception {
        File home = new File("target/restart-home");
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
