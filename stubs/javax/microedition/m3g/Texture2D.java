/*
 * Stand-in for the phone's M3G (JSR 184), which no registry serves: only the members the game
 * calls. It keeps what it is handed and draws nothing.
 */
package javax.microedition.m3g;

public final class Texture2D
{
    public static final int FUNC_REPLACE = 228;

    private final Image2D image;
    private int blending;

    public Texture2D(Image2D image)
    {
        this.image = image;
    }

    public void setBlending(int func)
    {
        blending = func;
    }
}
