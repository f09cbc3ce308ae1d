/*
 * Stand-in for the phone's M3G (JSR 184), which no registry serves: only the members the game
 * calls. It keeps what it is handed and draws nothing.
 */
package javax.microedition.m3g;

public final class Camera
{
    private final float[] perspective = new float[4];

    public void setPerspective(float fovy, float aspectRatio, float near, float far)
    {
        perspective[0] = fovy;
        perspective[1] = aspectRatio;
        perspective[2] = near;
        perspective[3] = far;
    }
}
