/*
 * Stand-in for the phone's M3G (JSR 184), which no registry serves: only the members the game
 * calls. It keeps what it is handed and draws nothing.
 */
package javax.microedition.m3g;

public final class Appearance
{
    private PolygonMode polygonMode;
    private Texture2D texture;

    public void setPolygonMode(PolygonMode polygonMode)
    {
        this.polygonMode = polygonMode;
    }

    public void setTexture(int index, Texture2D texture)
    {
        this.texture = texture;
    }
}
