/*
 * Stand-in for the phone's M3G (JSR 184), which no registry serves: only the members the game
 * calls. It keeps what it is handed and draws nothing.
 */
package javax.microedition.m3g;

public final class Image2D
{
    public static final int RGB = 99;

    private final int format;
    private final Object image;

    public Image2D(int format, Object image)
    {
        this.format = format;
        this.image = image;
    }
}
