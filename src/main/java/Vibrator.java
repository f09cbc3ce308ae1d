import javax.microedition.lcdui.Display;

/**
 * Shakes the phone through the MIDlet's Display.
 */
final class Vibrator
{
    static final void vibrate(int duration)
    {
        Display.getDisplay(GameMIDlet.instance).vibrate(duration);
    }
}
