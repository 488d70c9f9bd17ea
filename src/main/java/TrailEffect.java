/*
 * Animates a burst of 15 particles that fly out from a random origin and fall along a curve,
 * leaving a colour trail. init must run first: it allocates the per-particle spreads and the
 * per-step colour table, picks a base colour and an origin by style, and resets progress. render
 * calls update once per frame, which advances progress and records a drifting colour for each new
 * step, then draws every particle at each step in the last fadeLength window, the newest step
 * using the static head sprite loaded by playAnimation. finished turns true once progress reaches
 * length plus fadeLength, after which render draws nothing.
 */
import javax.microedition.lcdui.Graphics;

public final class TrailEffect {
    public int style;
    public int width;
    public int length;
    public int particleCount;
    /**
     * Number of past steps drawn behind the newest one, and how many extra steps run past length
     * before finished is set.
     */
    public int fadeLength = 6;
    /**
     * One RGB triple per step, written by update as the colour drifts.
     */
    public byte[][] trail;
    public boolean finished = true;
    public boolean small;
    private int[] spreadX;
    private int[] spreadY;
    private int originX;
    private int originY;
    private int red;
    private int green;
    private int blue;
    private int progress;
    private static Sprite headSprite;
    /**
     * Only entry 0 is read here, as the colour the trail fades toward.
     */
    public static int[] palette = new int[]{0x5C0A0A, 0x2D23, 0x1837, 0x0F0F45, 0x420C42};

    public TrailEffect(int style, int variant) {
        this.style = style;
    }

    public final void init(int width, int length, boolean small) {
        this.width = width;
        this.particleCount = 15;
        this.length = length;
        this.small = small;
        this.spreadX = new int[particleCount];
        this.spreadY = new int[particleCount];
        this.trail = new byte[this.length][3];

        this.red = MathUtil.randomRange(0, 128) + 128;
        this.green = MathUtil.randomRange(0, 128) + 128;
        this.blue = MathUtil.randomRange(0, 128) + 128;

        // Each style puts the origin in its own region; e.g. style 1 with a draw of 10 gives
        // originX 11+10+77 = 98. Any other style leaves the origin unchanged, 0 on a new object.
        switch (this.style) {
            case 0:
                this.originX = 11 + MathUtil.randomRange(0, 47) + 30;
                this.originY = 18 + MathUtil.randomRange(0, 32) + 10;
                break;
            case 1:
                this.originX = 11 + MathUtil.randomRange(0, 47) + 77;
                this.originY = 18 + MathUtil.randomRange(0, 47) + 30;
                break;
            case 2:
                this.originX = 11 + MathUtil.randomRange(0, 47) + 30;
                this.originY = 18 + MathUtil.randomRange(0, 32) + 42;
                break;
            case 3:
                this.originX = 11 + MathUtil.randomRange(0, 47) + 77;
                this.originY = 18 + MathUtil.randomRange(0, 32) + 42;
                break;
        }

        // spreadX is centred on zero, so width 20 gives randomRange(0,20) minus 10; spreadY is
        // biased upward, e.g. width 16 gives (randomRange(0,112)>>3) minus 2. Both act as per-step
        // velocities in 1/64 pixels.
        for (int particleIndex = 0; particleIndex < this.particleCount; ++particleIndex) {
            this.spreadX[particleIndex] = MathUtil.randomRange(0, this.width) - (this.width >> 1);
            this.spreadY[particleIndex] = (MathUtil.randomRange(0, this.width * 7) >> 3) - (this.width >> 3);
        }

        this.progress = 0;
        this.finished = false;
    }

    public final void update() {
        if (!this.finished) {
            // The bound progress>>4 is re-read after each increment, so a call advances one step
            // while progress is under 16 and more as it grows, speeding the burst up.
            for (int stepsTaken = 0; stepsTaken <= (this.progress >> 4); ++stepsTaken) {
                ++this.progress;

                // Past length no colour is stored, but progress still rises by one per call until
                // it reaches length+fadeLength.
                if (this.progress >= this.length) break;

                // Each channel shifts by randomRange(0,64)-32; a move that would leave 0..255 is
                // dropped so the value fits a byte.
                int newRed = this.red + MathUtil.randomRange(0, 64) - 32;
                if (newRed >= 0 && newRed < 256) this.red = newRed;

                int newGreen = this.green + MathUtil.randomRange(0, 64) - 32;
                if (newGreen >= 0 && newGreen < 256) this.green = newGreen;

                int newBlue = this.blue + MathUtil.randomRange(0, 64) - 32;
                if (newBlue >= 0 && newBlue < 256) this.blue = newBlue;

                // Stored as signed bytes; render reads them back with &255.
                this.trail[this.progress][0] = (byte) this.red;
                this.trail[this.progress][1] = (byte) this.green;
                this.trail[this.progress][2] = (byte) this.blue;
            }

            if (this.progress >= this.length + this.fadeLength) this.finished = true;
        }
    }

    public final void render(Graphics graphics) {
        if (this.length == 0) return;

        // The window is taken from progress before update runs, so it lags one call behind.
        int startIndex = this.progress - this.fadeLength;
        int endIndex = this.progress;
        if (startIndex < 0) startIndex = 0;
        if (endIndex >= this.length) endIndex = this.length - 1;

        // Rendering drives the animation itself, one update per frame.
        this.update();

        if (!this.finished) {
            for (int step = startIndex; step <= endIndex; ++step) {
                // The downward drop grows with the square of the step: step 10 gives 600*100>>12 =
                // 14 pixels.
                int verticalOffset = 600 * step * step >> 12;

                for (int i = 0; i < this.particleCount; ++i) {
                    // E.g. spreadX 32 at step 10 moves 320>>6 = 5 pixels right of the origin.
                    int screenX = this.originX + (this.spreadX[i] * step >> 6);
                    int screenY = this.originY - ((this.spreadY[i] * step >> 6) - verticalOffset);

                    if (step != endIndex) {
                        int trailColor = ((this.trail[step][0] & 255) << 16) + ((this.trail[step][1] & 255) << 8) + (this.trail[step][2] & 255);

                        // Steps past half the length blend toward palette[0], reaching it fully at
                        // step length.
                        if (step > (this.length >> 1))
                            graphics.setColor(blendColor(trailColor, palette[0], step, this.length));
                        else
                            graphics.setColor(trailColor);

                        // Steps up to 10 are 1x1 dots unless small is set; every other dot is 2x2.
                        if (step <= 10 && !this.small)
                            graphics.fillRect(screenX, screenY, 1, 1);
                        else
                            graphics.fillRect(screenX, screenY, 2, 2);
                    } else {
                        // The newest step is drawn with the shared head sprite, which must already
                        // exist from playAnimation.
                        headSprite.drawAnimation(graphics, screenX, screenY, 0, 0, 0);
                    }
                }
            }
        }
    }

    /**
     * Linear mix per channel with an opaque alpha; e.g. red 200 toward 92 at step 30 of 40 gives
     * 200 - 108*30/40 = 119.
     */
    private static int blendColor(int colorA, int colorB, int blendStep, int totalSteps) {
        if (blendStep < 0) blendStep = 0;
        if (blendStep > totalSteps) blendStep = totalSteps;

        int redA = (colorA >> 16) & 255;
        int greenA = (colorA >> 8) & 255;
        int blueA = colorA & 255;

        int redB = (colorB >> 16) & 255;
        int greenB = (colorB >> 8) & 255;
        int blueB = colorB & 255;

        int redBlend = redA + (redB - redA) * blendStep / totalSteps;
        int greenBlend = greenA + (greenB - greenA) * blendStep / totalSteps;
        int blueBlend = blueA + (blueB - blueA) * blendStep / totalSteps;

        return 0xFF000000 + (redBlend << 16) + (greenBlend << 8) + blueBlend;
    }

    /**
     * The head sprite is shared by all trails and loaded from the cache on the first call only;
     * later calls just pass the id to play.
     */
    public static void playAnimation(int animationId) {
        if (headSprite == null) {
            GameState.resources.preload(7);
            headSprite = (Sprite) GameState.resources.getObject(7);
            headSprite.init();
        }
        headSprite.play(animationId, 0, true);
    }
}
