/*
 * Animates an OpenGL ES 2.0 scene of four twisted grid strips: two drawn with a simpler fragment
 * shader behind two brighter ones. Touch, accelerate, poke and setParticleOrigin raise a left and
 * a right speed. update() decays those speeds by elapsed time and integrates them into left and
 * right sums, which every strip reads back as its "lrsum" uniform when it is prepared for drawing.
 * onSurfaceCreated needs a current GL context and must run before onDrawFrame, and setColorControl
 * must be set before the first draw because the colour uniforms read it every frame. The same
 * speeds decide the frame interval and whether animation continues.
 */
package com.velnenor.experienceflow.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.velnenor.experienceflow2.R;
import com.velnenor.experienceflow.gles.material.Shader;
import com.velnenor.experienceflow.gles.nodes.FloatData;
import com.velnenor.experienceflow.gles.nodes.IntData;
import com.velnenor.experienceflow.gles.nodes.RenderNode;
import com.velnenor.experienceflow.gles.nodes.RenderStep;
import com.velnenor.experienceflow.gles.nodes.StaticRenderStep;
import com.velnenor.experienceflow.gles.nodes.SumSrc;
import com.velnenor.experienceflow.gles.nodes.TextureData;
import com.velnenor.experienceflow.util.FileUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Random;

/**
 * This class is responsible for shader & data creation and holding
 * the current shader inputs.
 */
public class ProceduralCurveRenderer implements FramerateProvider {

    /**
     * Used only to reach resources when the cube map faces are decoded.
     */
    private Context mContext;

    /**
     * Foreground pass, drawn after mBackgroundLines so it lands on top; null until
     * onSurfaceCreated and after cleanup.
     */
    private RenderNode mLines = null;

    private RenderNode mBackgroundLines = null;

    /**
     * Shared by every RenderNode built here; created lazily by getRenderNodeCache and kept across
     * cleanup.
     */
    private RenderNode.RenderNodeCache mRenderNodeCache;

    /**
     * Accumulated positions of the two twist controls; the strips receive them scaled by 0.01.
     */
    private double mLeftSum = 0.0f;
    private double mRightSum = 0.0f;
    /**
     * Per-side speeds that input raises and update() decays; despite the name they are added to
     * the sums directly.
     */
    private double mLeftAccel = 0.0;
    private double mRightAccel = 0.0;

    private int mWidth;
    private int mHeight;

    /**
     * mIsMoving and mPrevX carry the last x of a drag so the next touch event can use the delta.
     */
    private boolean mIsMoving = false;
    private float mPrevX = 0;
    /**
     * Kept between surface recreations so the grids are rebuilt without reallocating when their
     * size is unchanged.
     */
    private float[] mVertexArray;
    private short[] mIndexArray;

    /**
     * Aspect ratio uniforms are not refreshed in prepare, so they are listed here for
     * onSurfaceChanged to update.
     */
    private ArrayList<FloatData> mAspectRatioObservers = new ArrayList<FloatData>();
    private ColorControl mColorControl;
    private Mode mMode = Mode.DynamicMotion;
    /**
     * isAlive reports false while this is false, whatever the speeds are.
     */
    private boolean mEnabled;

    public ProceduralCurveRenderer(Context context) {
        mContext = context;
    }

    public void onDrawFrame() {
        // Lets the shared cache reset its per-frame state once before either pass draws.
        getRenderNodeCache().preRender();

        // Standard alpha blending lets the foreground strips blend over the background strips
        // instead of overwriting them.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GLES20.GL_BLEND);

        RenderNode.draw(mBackgroundLines);

        RenderNode.draw(mLines);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    public void setMotionMode(Mode motionMode) {
        mMode = motionMode;
    }

    public void update(long deltaTime) {
        // Scales each step to a 30 fps frame: 33.3 ms gives 1, and 16 ms gives about 0.48.
        float norm = deltaTime / 33.333332f;

        // The floor is 0 in DynamicMotion and 0.43 in the other two modes.
        double minSpeed = mMode == Mode.DynamicMotion ? 0 : 0.43;
        if (mMode == Mode.ConstantMotion) {
            // ConstantMotion pins the speeds instead of decaying them; the negative right speed
            // times the negated scalar moves the right sum in the same direction as the left one.
            mLeftAccel = minSpeed;
            mRightAccel = -minSpeed;
        } else {
            // The amount subtracted is an absolute value times norm, so for non-negative deltaTime
            // decay never raises a speed; the 0.0005 term keeps shrinking even a speed near zero.
            mLeftAccel -= Math.abs(mLeftAccel * CurveSettings.CURVE_DAMP + 0.0005) * norm;
            mRightAccel -= Math.abs(mRightAccel * CurveSettings.CURVE_DAMP + 0.0005) * norm;
            mLeftAccel = Math.min(mLeftAccel, CurveSettings.MAX_SPEED);
            mRightAccel = Math.min(mRightAccel, CurveSettings.MAX_SPEED);
            // Only the faster side gets the minimum-speed floor, and the other side is floored at
            // 0. In DynamicMinSpeed with left 0.2 and right 0.1, left becomes 0.43 and right stays
            // 0.1. On a tie, right is treated as faster.
            boolean leftFaster = mLeftAccel > mRightAccel;
            mLeftAccel = Math.max(mLeftAccel, leftFaster ? minSpeed : 0.0f);
            mRightAccel = Math.max(mRightAccel, leftFaster ? 0.0f : minSpeed);
        }

        mLeftSum += mLeftAccel * CurveSettings.SPEED_SCALAR * norm;
        // The negated scalar makes positive speeds move the two sums in opposite directions.
        mRightSum += mRightAccel * -CurveSettings.SPEED_SCALAR * norm;
    }

    public void cleanup() {
        // Clears only the references held here; the observer list is emptied so recreated passes
        // do not leave stale uniforms behind.
        mAspectRatioObservers.clear();
        mLines = null;
        mBackgroundLines = null;
    }

    public void onSurfaceCreated() {
        // Clears first, so a recreated surface does not pile up aspect ratio observers or old
        // nodes.
        cleanup();
        mLines = createRenderPass("assets/twist.opt.vert", "assets/twist-point.opt.frag");
        // createRenderPass returns null when program creation yields -1; both passes are required,
        // so failure is fatal.
        if (mLines == null) {
            throw new RuntimeException("Could not initialize shaders. Sound the alarms!");
        }
        setupCommonUniforms(mLines);

        mBackgroundLines = createRenderPass("assets/twist.opt.vert", "assets/twist-point.simple.opt.frag");

        if (mBackgroundLines == null) {
            throw new RuntimeException("Could not initialize secondary shaders. Sound the alarms!");
        }
        setupCommonUniforms(mBackgroundLines);

        // A 40x30 grid gives 41*31 = 1271 vertices and 2518 strip indices, built once and shared
        // by all four strips through rs.
        FloatBuffer vertexBuffer = createGridVertexBuffer(40, 30);
        ShortBuffer indexBuffer = createGridIndexBuffer(40, 30);
        // Each vertex has 2 components, the grid's u and v in 0..1, fed to the "linedata"
        // attribute.
        StaticRenderStep.VertexData vertexData = StaticRenderStep.createVertexData(vertexBuffer, indexBuffer, 2);
        RenderStep rs = new StaticRenderStep().addAttribute("linedata", vertexData).setDrawType(GLES20.GL_TRIANGLE_STRIP);
        // The background pair shares seed 33, so both strips get the same random offsets and
        // differ only in the sign of scale (0.1 and -0.1); brightness is 0.4 and light is 1.
        mBackgroundLines.addChild(createLine(rs, new SumSrc() {
            @Override
            public float get() {
                // Reads the live field on every prepare, so a sum of 250 reaches the shader as
                // 2.5.
                return (float) (mLeftSum * 0.01);
            }
        }, new SumSrc() {
            @Override
            public float get() {
                return (float) (mRightSum * 0.01);
            }
        }, 0.4, 33, 0.1, 1));
        mBackgroundLines.addChild(createLine(rs, new SumSrc() {
            @Override
            public float get() {
                return (float) (mLeftSum * 0.01);
            }
        }, new SumSrc() {
            @Override
            public float get() {
                return (float) (mRightSum * 0.01);
            }
        }, 0.4, 33, -0.1, 1));

        // The foreground pair uses seed 32, full brightness, scale plus or minus 0.05 and light
        // 0.8.
        mLines.addChild(createLine(rs, new SumSrc() {
            @Override
            public float get() {
                return (float) (mLeftSum * 0.01);
            }
        }, new SumSrc() {
            @Override
            public float get() {
                return (float) (mRightSum * 0.01);
            }
        }, 1, 32, 0.05, 0.8));

        mLines.addChild(createLine(rs, new SumSrc() {
            @Override
            public float get() {
                return (float) (mLeftSum * 0.01);
            }
        }, new SumSrc() {
            @Override
            public float get() {
                return (float) (mRightSum * 0.01);
            }
        }, 1, 32, -0.05, 0.8));
    }

    /**
     * Each prepare pass added here reads its source inside prepare, so the uniforms pick up the
     * current size and colours every time the node is drawn.
     */
    private void setupCommonUniforms(RenderNode lines) {
        final BitmapFactory.Options
                options =
                new BitmapFactory.Options();
        // Without density scaling, decoded faces stay at their stored pixel size. The 512x512 size
        // and 1 MB buffers in loadSDCCubeMap depend on that.
        options.inScaled = false;  // No pre-scaling

        // Runs once for each of the two passes, so the six faces are decoded and uploaded twice.
        lines.addPreparePass(loadSDCCubeMap(options));

        lines.addPreparePass(new IntData("u_screenWidth", 1) {

            @Override
            public boolean prepare(RenderNode rp) {
                set(mWidth);
                return super.prepare(rp);
            }
        });
        lines.addPreparePass(new IntData("u_screenHeight", 1) {

            @Override
            public boolean prepare(RenderNode rp) {
                set(mHeight);
                return super.prepare(rp);
            }
        });

        lines.addPreparePass(new FloatData("BackgroundColour0", 4) {
            @Override
            public boolean prepare(RenderNode rp) {
                set(mColorControl.getBackgroundColour0());
                return super.prepare(rp);
            }
        });
        lines.addPreparePass(new FloatData("BackgroundColour1", 4) {
            @Override
            public boolean prepare(RenderNode rp) {
                set(mColorControl.getBackgroundColour1());
                return super.prepare(rp);
            }
        });
        lines.addPreparePass(new FloatData("BackgroundLightColour", 4) {
            @Override
            public boolean prepare(RenderNode rp) {
                set(mColorControl.getBackgroundLightColour());
                return super.prepare(rp);
            }
        });
        lines.addPreparePass(new FloatData("ReflectionColour", 4) {
            @Override
            public boolean prepare(RenderNode rp) {
                set(mColorControl.getReflectionColour());
                return super.prepare(rp);
            }
        });
        lines.addPreparePass(new FloatData("EnvironmentMapColour", 4) {
            @Override
            public boolean prepare(RenderNode rp) {
                set(mColorControl.getEnvironmentMapColour());
                return super.prepare(rp);
            }
        });
        lines.addPreparePass(new FloatData("EdgeColour", 4) {
            @Override
            public boolean prepare(RenderNode rp) {
                set(mColorControl.getEdgeColour());
                return super.prepare(rp);
            }
        });
        // The box and gradient colours are 3-component uniforms, unlike the 4-component colours
        // above.
        lines.addPreparePass(new FloatData("BoxColour0", 3) {
            @Override
            public boolean prepare(RenderNode rp) {
                set(mColorControl.getBoxColor0());
                return super.prepare(rp);
            }
        });
        lines.addPreparePass(new FloatData("BoxColour1", 3) {
            @Override
            public boolean prepare(RenderNode rp) {
                set(mColorControl.getBoxColor1());
                return super.prepare(rp);
            }
        });
        lines.addPreparePass(new FloatData("BoxColour2", 3) {
            @Override
            public boolean prepare(RenderNode rp) {
                set(mColorControl.getBoxColor2());
                return super.prepare(rp);
            }
        });
        lines.addPreparePass(new FloatData("gradientColour0", 3) {
            @Override
            public boolean prepare(RenderNode rp) {
                set(mColorControl.getGradientColor0());
                return super.prepare(rp);
            }
        });
        lines.addPreparePass(new FloatData("gradientColour1", 3) {
            @Override
            public boolean prepare(RenderNode rp) {
                set(mColorControl.getGradientColor1());
                return super.prepare(rp);
            }
        });
        lines.addPreparePass(new FloatData("XtraColour", 4) {
            @Override
            public boolean prepare(RenderNode rp) {
                set(mColorControl.getXtraColor());
                return super.prepare(rp);
            }
        });

        // Has no prepare override; its value comes only from onSurfaceChanged, which is why it is
        // registered as an observer.
        FloatData aspectRatio = new FloatData("aspect_ratio", 1);
        mAspectRatioObservers.add(aspectRatio);
        lines.addPreparePass(aspectRatio);
    }

    /**
     * Builds one strip node on the shared grid step. The seed makes r1..r3 deterministic, so equal
     * seeds give equal offsets. ls and rs are read every time the node is prepared, while
     * brightness, light and scale are fixed when the node is created.
     */
    private RenderNode createLine(
            RenderStep step,
            final SumSrc ls, final SumSrc rs,
            double brightness,
            long seed,
            double scale,
            double light) {
        Random r = new Random(seed);
        final float r1 = r.nextFloat(), r2 = r.nextFloat(), r3 = r.nextFloat();
        RenderNode rn = new RenderNode(-1, step,
                getRenderNodeCache());
        rn.addPreparePass(new FloatData("lrsum", 2) {
            @Override
            public boolean prepare(RenderNode rp) {
                set(ls.get(), rs.get());
                return super.prepare(rp);
            }
        });
        rn.addPreparePass(new FloatData("offset", 4) {
            @Override
            public boolean prepare(RenderNode rp) {
                set(0, r1, r2, r3);
                return super.prepare(rp);
            }
        });
        rn.addPreparePass(new FloatData("brightness", 1).set((float) brightness));
        rn.addPreparePass(new FloatData("light", 1).set((float) light));
        rn.addPreparePass(new FloatData("scale", 1).set((float) scale));

        return rn;
    }

    /**
     * Stores the size that the width and height uniforms and calcAccel read. A height of 0 makes
     * the float ratio Infinity, or NaN when width is also 0.
     */
    public void onSurfaceChanged(int width, int height) {
        mWidth = width;
        mHeight = height;
        for (FloatData r : mAspectRatioObservers) {
            r.set((float) width / height);
        }
    }

    /**
     * The first event of a gesture adds 0.3 to both speeds, and later events while moving feed the
     * x delta to calcAccel. For example, with prevX 100 and x 60, the delta of -40 raises only the
     * left speed. An event with moving false ends the gesture, so the next event counts as a new
     * one.
     */
    public void onTouchEvent(float x, boolean moving) {
        if (mIsMoving) {
            mLeftAccel = calcAccel(mLeftAccel, x - mPrevX, true);
            mRightAccel = calcAccel(mRightAccel, x - mPrevX, false);
        } else {
            mLeftAccel += 0.3;
            mRightAccel += 0.3;
        }
        if (moving) {
            mIsMoving = true;
            mPrevX = x;
        } else {
            mIsMoving = false;
        }
    }

    public void accelerate(final float magnitude) {
        mLeftAccel = calcAccel(mLeftAccel, magnitude, true);
        mRightAccel = calcAccel(mRightAccel, magnitude, false);
    }

    /**
     * Negative deltas drive the left speed and positive ones the right, with gain 10*|delta|/width
     * divided by (old+1) so that increments shrink as speed grows. With width 1000 and delta -50,
     * old 0 gives 0.5 and old 1 gives 1.25. A non-positive width returns 0 and discards the old
     * value.
     */
    private double calcAccel(double oldAccel, float newAccel, boolean left) {
        return mWidth <= 0 ? 0 :
                oldAccel +
                        10.0 *
                                Math.abs(left ? Math.min(0, newAccel) : Math.max(0, newAccel)) /
                                mWidth *
                                (1 / (oldAccel + 1));
    }

    @Override
    public boolean isAlive() {
        // In DynamicMinSpeed one side is always floored at 0.43, so this stays true while enabled.
        // In ConstantMotion it rests on the left speed of 0.43, and in DynamicMotion it turns
        // false once both speeds decay to 0.005.
        return mEnabled && (mLeftAccel > 0.005 || mRightAccel > 0.005);
    }

    @Override
    public double getMsPerFrame() {
        // At speed 0.43 this gives 1000/129, about 7.75 ms; at 1 it gives about 3.33 ms; with both
        // speeds 0 the double division yields Infinity.
        return 1000.0 / (300 * Math.max(Math.abs(mLeftAccel), Math.abs(mRightAccel)));
    }

    /**
     * -1 marks "no previous particle position"; stopParticles restores it.
     */
    float px = -1;
    float py = -1;

    /**
     * Normalizes to units of 15% of the screen, then adds the squared distance moved to the left
     * speed when x decreased and to the right speed otherwise. With width 1000, moving from x 300
     * to x 150 at the same y goes from 2.0 to 1.0 and adds 1.0 to the left speed. The first call
     * after a reset adds 0.
     */
    public void setParticleOrigin(float x, float y) {
        float xx = x / (0.15f * mWidth);
        float yy = y / (0.15f * mHeight);
        px = px < 0 ? xx : px;
        py = py < 0 ? yy : py;
        double l = (px - xx) * (px - xx) +
                (py - yy) * (py - yy);
        mLeftAccel += px > xx ? l : 0;
        mRightAccel += px > xx ? 0 : l;
        px = xx;
        py = yy;
    }

    public void setColorControl(ColorControl colorControl) {
        mColorControl = colorControl;
    }

    public void poke(double value) {
        // Raises both sides equally, unlike touch and accelerate, which pick a side by direction.
        mLeftAccel += value;
        mRightAccel += value;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * The modes differ only in update(): ConstantMotion pins the speeds, DynamicMotion decays them
     * to 0, and DynamicMinSpeed decays them but floors the faster side at 0.43.
     */
    enum Mode {
        ConstantMotion,
        DynamicMotion,
        DynamicMinSpeed
    }

    /**
     * Returns xs+1 by ys+1 vertices in rows, with x varying fastest and both coordinates in 0..1.
     * For xs 40, column 20 gets u 0.5. pointCount counts floats, two per vertex.
     */
    private FloatBuffer createGridVertexBuffer(int xs, int ys) {
        int pointCount = ((xs + 1) * 2) * (ys + 1);
        if (mVertexArray == null || mVertexArray.length != pointCount) {
            mVertexArray = new float[pointCount];
        }
        int i = 0;
        for (int y = 0; y <= ys; ++y) {
            for (int x = 0; x <= xs; ++x) {
                mVertexArray[i] = (float) x / xs;
                mVertexArray[i + 1] = (float) y / ys;
                i += 2;
            }
        }
        // GL reads vertex data from direct buffers in native byte order; the rewind makes reading
        // start at the first float.
        FloatBuffer vertices = ByteBuffer.allocateDirect(mVertexArray.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(mVertexArray).position(0);
        return vertices;
    }

    private ShortBuffer createGridIndexBuffer(int xs, int ys) {
        // Triangle strip rows joined by degenerate indices
        int length = ((xs + 1) + 1) * 2 * ys - 2;
        if (mIndexArray == null || mIndexArray.length != length) {
            mIndexArray = new short[length];
        }
        int i = 0;
        for (int y = 0; y < ys; ++y) {
            if (y > 0) {
                // Repeats the first index of the coming row strip, closing the zero-area join.
                mIndexArray[i++] = (short) (y * (xs + 1));
            }
            for (int x = 0; x < xs + 1; ++x) {
                mIndexArray[i] = (short) (y * (xs + 1) + x);
                mIndexArray[i + 1] = (short) (y * (xs + 1) + x + (xs + 1));
                i += 2;
            }
            if (y < ys - 1) {
                // Repeats the last index just written, the end of row y+1, which opens the
                // zero-area join.
                mIndexArray[i++] = (short) (y * (xs + 1) + (xs + 1) + (xs + 1) - 1);
            }
        }
        ShortBuffer s = ByteBuffer.allocateDirect(mIndexArray.length * 2)
                .order(ByteOrder.nativeOrder()).asShortBuffer();
        s.put(mIndexArray).position(0);
        return s;
    }

    /**
     * Decodes six face bitmaps into direct buffers and hands them to a cube map texture data named
     * "surround", in the order negative x, y, z then positive x, y, z. Each 1048576-byte buffer
     * holds exactly 512*512 pixels at 4 bytes, matching the size passed to set.
     */
    TextureData loadSDCCubeMap(BitmapFactory.Options options) {
        ByteBuffer nxbuffer = ByteBuffer.allocateDirect(1048576);
        Bitmap nxbitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.inx, options);
        // Copies the face's pixels into the direct buffer and advances its position; recycle then
        // frees the bitmap, since only the buffer is kept.
        nxbitmap.copyPixelsToBuffer(nxbuffer);
        nxbitmap.recycle();

        ByteBuffer nybuffer = ByteBuffer.allocateDirect(1048576);
        Bitmap nybitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.iny, options);
        nybitmap.copyPixelsToBuffer(nybuffer);
        nybitmap.recycle();

        ByteBuffer nzbuffer = ByteBuffer.allocateDirect(1048576);
        Bitmap nzbitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.inz, options);
        nzbitmap.copyPixelsToBuffer(nzbuffer);
        nzbitmap.recycle();

        ByteBuffer pxbuffer = ByteBuffer.allocateDirect(1048576);
        Bitmap pxbitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.ipx, options);
        pxbitmap.copyPixelsToBuffer(pxbuffer);
        pxbitmap.recycle();

        ByteBuffer pybuffer = ByteBuffer.allocateDirect(1048576);
        Bitmap pybitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.ipy, options);
        pybitmap.copyPixelsToBuffer(pybuffer);
        pybitmap.recycle();

        ByteBuffer pzbuffer = ByteBuffer.allocateDirect(1048576);
        Bitmap pzbitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.ipz, options);
        pzbitmap.copyPixelsToBuffer(pzbuffer);
        pzbitmap.recycle();

        // Rewinds each buffer, so the upload reads from the first pixel rather than the end of the
        // copy.
        nxbuffer.position(0);
        nybuffer.position(0);
        nzbuffer.position(0);
        pxbuffer.position(0);
        pybuffer.position(0);
        pzbuffer.position(0);

        TextureData cmap = new TextureData("surround",
                GLES20.GL_TEXTURE_CUBE_MAP, 3);
        cmap.set(nxbuffer, nybuffer, nzbuffer,
                pxbuffer, pybuffer, pzbuffer, 512, 512);
        return cmap;
    }

    /**
     * Returns -1 when either path is null; otherwise it reads both sources through FileUtil and
     * returns what Shader.createProgram gives.
     */
    public static int createShaderProgram(String vertexShader, String fragmentShader) {
        int program = -1;

        if (vertexShader != null && fragmentShader != null) {
            String vertexShaderString = FileUtil.readStringFromFile(vertexShader);
            String fragmentShaderString = FileUtil.readStringFromFile(fragmentShader);
            program = Shader.createProgram(vertexShaderString, fragmentShaderString);
        }

        return program;
    }

    /**
     * Null paths produce a node without a program. Only a -1 program id counts as failure and
     * returns null, which onSurfaceCreated turns into an exception.
     */
    public RenderNode createRenderPass(String vertexShader, String fragmentShader) {
        RenderNode rp = null;
        if (vertexShader == null || fragmentShader == null) {
            rp = new RenderNode(getRenderNodeCache());
        } else {
            int program = createShaderProgram(vertexShader, fragmentShader);
            if (program == -1) {
                return null;
            }
            rp = new RenderNode(program, getRenderNodeCache());
        }
        return rp;
    }

    /**
     * Lazily created and never reset, so nodes built before and after a surface recreation share
     * one cache.
     */
    private RenderNode.RenderNodeCache getRenderNodeCache() {
        if (mRenderNodeCache == null) {
            mRenderNodeCache = new RenderNode.RenderNodeCache();
        }
        return mRenderNodeCache;
    }

    /**
     * The sum accessors let callers read or restore positions without touching the speeds.
     */
    public double getLeftSum() {
        return mLeftSum;
    }

    public void setLeftSum(double lSum) {
        mLeftSum = lSum;
    }

    public double getRightSum() {
        return mRightSum;
    }

    public void setRightSum(double rSum) {
        mRightSum = rSum;
    }

    /**
     * Resets the sentinel, so the next setParticleOrigin call only records a position and adds no
     * speed.
     */
    public void stopParticles() {
        px  = -1;
        py = -1;
    }
}
