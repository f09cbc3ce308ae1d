/*
 * Stand-in for the phone's M3G (JSR 184), which no registry serves: only the members the game
 * calls. It keeps what it is handed and draws nothing.
 */
package javax.microedition.m3g;

public final class Background
{
    /**
     * The clear colour, 0x00000000 until changed, as on the phone.
     */
    int color;
}
