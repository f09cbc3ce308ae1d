import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.VertexBuffer;

/**
 * Dust thrown up while the player runs off the road or spins after a crash: a fixed pool of small
 * quads that rise and die.
 */
final class Particles
{
    private static final int POOL = 8;
    private static final int LIFETIME = 400;


    private static VertexBuffer puffQuad;
    private static Appearance puffLook;
    private static Transform[] puffs;
    private static int[] ages;


    static final void init()
    {
        puffQuad = Traffic.quad(0.5f);
        puffLook = new Appearance();
        puffLook.setPolygonMode(RaceRenderer.modeFlat);
        puffs = new Transform[POOL];
        ages = new int[POOL];
        for (int i = 0; i < POOL; i++)
            puffs[i] = new Transform();
    }

    static final void release()
    {
        ages = null;
        puffs = null;
        puffLook = null;
        puffQuad = null;
    }

    /**
     * Live puffs rise a unit per 1024 elapsed and end after LIFETIME; while the player is off the
     * road (as Car.drive tests it) or spinning, one free puff starts at its place each step.
     */
    static final void update(int elapsed)
    {
        Car player = RaceGame.player;
        boolean dust = Car.crashed || (player.speed >= 15 * Car.SPEED_UNIT &&
                player.lateralPos < -20 * Car.SPEED_UNIT);
        for (int i = 0; i < POOL; i++)
        {
            if (ages[i] > 0)
            {
                ages[i] -= elapsed;
                puffs[i].postTranslate(0.0f, 0.0f, elapsed / 1024.0f);
            }
            else if (dust)
            {
                ages[i] = LIFETIME;
                Traffic.place(puffs[i], player);
                dust = false;
            }
        }
    }

    static final void render(Graphics3D g3d)
    {
        for (int i = 0; i < POOL; i++)
            if (ages[i] > 0)
                g3d.render(puffQuad, Traffic.strip, puffLook, puffs[i]);
    }
}
