/*
 * Stand-in for the phone's M3G (JSR 184), which no registry serves: only the members the game
 * calls. It keeps what it is handed and draws nothing.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public final class Graphics3D
{
    private static Graphics3D instance;

    private Graphics target;
    private Camera camera;
    private Transform cameraTransform;

    private Graphics3D()
    {
    }

    public static Graphics3D getInstance()
    {
        if (instance == null)
            instance = new Graphics3D();
        return instance;
    }

    public void bindTarget(Object target, boolean depthBuffer, int hints)
    {
        this.target = (Graphics)target;
    }

    /**
     * Fills the bound target's clip with the background colour.
     */
    public void clear(Background background)
    {
        target.setColor(background.color);
        target.fillRect(target.getClipX(), target.getClipY(), target.getClipWidth(),
                target.getClipHeight());
    }

    public void setCamera(Camera camera, Transform transform)
    {
        this.camera = camera;
        cameraTransform = transform;
    }

    /**
     * Draws nothing.
     */
    public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance,
            Transform transform)
    {
    }

    public void releaseTarget()
    {
        target = null;
    }
}
