/*
 * Runs the game's MIDlet lifecycle: the first start builds the model and screen, shows the screen
 * and runs it on its own thread, while later starts only clear the model's pause flag.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class AirStrike3 extends MIDlet {
    public Display display;
    public GameModel model;
    public GameScreen canvas;
    public Thread thread;
    /**
     * startApp is called again after each pause, so this flag keeps creation to one time.
     */
    private boolean firstRun = true;
    public static int playerNum;

    public final void startApp() {
        try {	       
            // Read on every start; a missing or non-numeric property throws, and the catch skips
            // all remaining startup.
            playerNum = Integer.valueOf(getAppProperty("pNum").trim()).intValue();
            display = Display.getDisplay(this);
            if (firstRun) {
                model = new GameModel(this);
                canvas = new GameScreen(this);
                display.setCurrent(canvas);
                // The screen is the Runnable, so its loop runs apart from the lifecycle callbacks.
                thread = new Thread(canvas);
                thread.start();
                firstRun = false;
            } else
                // resuming after pauseApp
                model.paused = false;
        } catch (Exception e) {}       
    }

    public final void pauseApp() {
        model.paused = true;
    }

    public final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

}
