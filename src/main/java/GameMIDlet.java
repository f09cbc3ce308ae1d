import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The class the phone starts. startApp runs once: the music, the menu and the race are set up,
 * then FrameLock takes the screen and runs the loop.
 */
public final class GameMIDlet extends MIDlet
{
    static GameMIDlet instance;


    protected void startApp()
    {
        if (instance != null)
            return;
        instance = this;
        MusicPlayer.init(true);
        MenuScreen.init();
        FrameLock.start(Display.getDisplay(this));
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        FrameLock.stop();
    }
}
