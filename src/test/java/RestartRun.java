import java.util.Vector;

/**
 * One start of the game in its own JVM with a record store on disk: "first" runs the first-run
 * flow, changes a saved option, finishes a training game and quits from the main menu; "second"
 * starts again and reports which slots it passed and what it found saved.
 */
public class RestartRun {
    public static void main(String[] args) throws Exception {
        try {
            run(args[0]);
        } catch (Throwable t) {
            t.printStackTrace(System.out);
            System.exit(2); // the game thread would keep this JVM alive
        }
    }

    static void run(String which) throws Exception {
        GameDriver.start();
        final Vector slots = new Vector();
        Thread watcher = new Thread() {
            public void run() {
                while (true) {
                    Integer slot = new Integer(GameDriver.scene());
                    if (slots.isEmpty() || !slots.lastElement().equals(slot))
                        slots.addElement(slot);
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        watcher.setDaemon(true);
        watcher.start();
        if (which.equals("first")) {
            new JobsTest().job1FirstRunLeadsThroughTheProfileToTheMainMenu();
            GameDriver.menu(6);
            GameDriver.waitFor(21, 3000);
            GameDriver.waitState("state", 2);
            GameDriver.pressUntilField(GameDriver.DOWN, "selectedIndex", 1);
            GameDriver.press(GameDriver.FIRE); // instructions on or off, saved at once
            GameDriver.pressUntil(GameDriver.SOFT_RIGHT, 19, 5);
            JobsTest.startTraining(0);
            GameDriver.playToTheEnd(8);
            GameDriver.pressUntil(GameDriver.FIRE, 19, 20);
            report();
            GameDriver.menu(9);
            GameDriver.waitState("state", 4);
            GameDriver.press(GameDriver.FIRE); // yes: the MIDlet ends and --quit ends this JVM
            Thread.sleep(5000);
            System.out.println("RESULT still running");
            System.exit(1);
        }
        // No key is pressed until the sound question, and none after the title: the language, the
        // notice and the profile must pass by themselves.
        GameDriver.waitFor(3, 20000);
        GameDriver.pressUntil(GameDriver.FIRE, 4, 40);
        for (int i = 0; i < 40 && GameDriver.scene() == 4; i++)
            GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor(19, 5000);
        Thread.sleep(100); // the watcher has seen the main menu too
        System.out.println("RESULT slots=" + slots);
        report();
        System.exit(0);
    }

    static void report() {
        System.out.println("RESULT name=" + SaveData.readString(SaveData.playerName) + " instructions="
                + SaveData.saveBuffer[SaveData.instructionsOff] + " record=" + SaveData.readInt(SaveData.trainingRecords)
                + " language=" + SaveData.readByte(SaveData.languageChosen));
    }
}
