/*
 * Stand-in for the phone's M3G (JSR 184), which no registry serves: only the members the game
 * calls. It keeps what it is handed and draws nothing.
 */
package javax.microedition.m3g;

public final class PolygonMode
{
    public static final int CULL_FRONT = 161;
    public static final int CULL_NONE = 162;
    public static final int SHADE_FLAT = 164;

    private int shading;
    private int culling;
    private boolean perspectiveCorrection;

    public void setShading(int mode)
    {
        shading = mode;
    }

    public void setCulling(int mode)
    {
        culling = mode;
    }

    public void setPerspectiveCorrectionEnable(boolean enable)
    {
        perspectiveCorrection = enable;
    }
}
