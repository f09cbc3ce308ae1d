/*
 * Stand-in for the phone's M3G (JSR 184), which no registry serves: only the members the game
 * calls. It keeps what it is handed, composed into a 4 by 4 row-major matrix, and draws nothing.
 */
package javax.microedition.m3g;

public final class Transform
{
    private final float[] matrix = new float[16];

    public Transform()
    {
        setIdentity();
    }

    public void setIdentity()
    {
        for (int i = 0; i < 16; i++)
            matrix[i] = (i % 5 == 0) ? 1.0f : 0.0f;
    }

    public void postTranslate(float tx, float ty, float tz)
    {
        postMultiply(new float[] { 1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1 });
    }

    /**
     * Rotates by angle degrees about the axis (ax, ay, az).
     */
    public void postRotate(float angle, float ax, float ay, float az)
    {
        float length = (float)Math.sqrt(ax * ax + ay * ay + az * az);
        if (angle == 0.0f || length == 0.0f)
            return;
        float x = ax / length, y = ay / length, z = az / length;
        float c = (float)Math.cos(Math.toRadians(angle));
        float s = (float)Math.sin(Math.toRadians(angle));
        float t = 1.0f - c;
        postMultiply(new float[] {
            t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0,
            t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0,
            t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0,
            0, 0, 0, 1 });
    }

    private void postMultiply(float[] other)
    {
        float[] product = new float[16];
        for (int row = 0; row < 4; row++)
            for (int column = 0; column < 4; column++)
                for (int k = 0; k < 4; k++)
                    product[row * 4 + column] += matrix[row * 4 + k] * other[k * 4 + column];
        System.arraycopy(product, 0, matrix, 0, 16);
    }
}
