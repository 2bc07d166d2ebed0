package com.velnenor.experienceflow.gles.camera;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.velnenor.experienceflow.gles.geom.Color;
import com.velnenor.experienceflow.gles.geom.Vector3f;
import com.velnenor.experienceflow.renderer.PerFrameProperties;

/**
 * Holds the view and projection matrices and rebuilds them lazily in update once they are
 * invalidated. It also maps screen pixels and frustum edges onto planes at a given distance in
 * front of the eye.
 */
public class Camera{
    private float mFieldOfView = 40;
    private float[] mViewMatrix = new float[16];
    private float[] mProjectionMatrix = new float[16];

    private float mLeftAtCamera = 0;
    private float mRightAtCamera = 0;
    private float mTopAtCamera = 0;
    private float mBottomAtCamera = 0;

    private boolean mUpdateProjMatrix = true;
    private boolean mUpdateViewMatrix = true;

    private int mViewPortHeight;
    private int mViewPortWidth;

    private int mClearFlags = 0;
    private Color mClearColor;

    private Vector3f mPosition = new Vector3f(0,0,0);
    private Vector3f mUpDir = new Vector3f(0,1,0);
    private Vector3f mLookAt = new Vector3f(0,0,-2);

    public Camera(){
        // By default only the depth buffer is cleared; the color buffer is kept.
        mClearFlags = GLES20.GL_DEPTH_BUFFER_BIT;
        mClearColor = new Color(255);
    }

    private void updateViewMatrix() {
        Matrix.setLookAtM(mViewMatrix, 0,
                          mPosition.x, mPosition.y, mPosition.z,
                          mLookAt.x, mLookAt.y, mLookAt.z,
                          mUpDir.x, mUpDir.y, mUpDir.z);
    }

    private void updateProjMatrix(){
        float aspectRatio = 1;
        // Before setup, or with a zero-sized viewport, the aspect ratio falls back to 1 so there
        // is no division by zero.
        if(mViewPortHeight != 0 && mViewPortWidth != 0) {
            aspectRatio = (float) mViewPortWidth / mViewPortHeight;
        }
        float tanFovOver2 = (float) Math.tan(mFieldOfView / 2);

        // These are half extents on a plane at distance 1. Width is scaled by the aspect, so
        // 1920x1080 gives a halfWidth of about 1.78 times halfHeight.
        float halfHeight = tanFovOver2;
        float halfWidth = tanFovOver2 * aspectRatio;

        float zNear = 0.1f;
        float zFar = 15f;

        // Left is positive and right negative, and top is negative and bottom positive. getXAt,
        // getYAt and the edge getters depend on these signs, and getWidthAt and getHeightAt take
        // abs because of them.
        mLeftAtCamera = halfWidth;
        mRightAtCamera = -halfWidth;
        mTopAtCamera = -halfHeight;
        mBottomAtCamera = halfHeight;

        // frustumM expects extents on the near plane, so the unit-distance extents are scaled by
        // zNear.
        Matrix.frustumM(mProjectionMatrix, 0,
                        mLeftAtCamera*zNear, mRightAtCamera*zNear,
                        mBottomAtCamera*zNear, mTopAtCamera*zNear,
                        zNear, zFar);
    }

    /**
     * The returned vectors are the camera's own fields. After mutating one, call
     * invalidateViewMatrix, or the change is ignored until something else rebuilds the view.
     */
    public Vector3f getPosition(){
        return mPosition;
    }

    public Vector3f getUpDir(){
        return mUpDir;
    }

    public Vector3f getLookAt(){
        return mLookAt;
    }

    public float getZ(){
        return mPosition.z;
    }

    public void invalidate(){
        mUpdateViewMatrix = true;
        mUpdateProjMatrix = true;
    }

    public void invalidateProjMatrix(){
        mUpdateProjMatrix = true;
    }
    public void invalidateViewMatrix(){
        mUpdateViewMatrix = true;
    }

    /**
     * The width and height must be stored before updateProjMatrix, which reads them for the aspect
     * ratio. This makes GL calls, so it needs a current GL context.
     */
    public void setup(int width, int height){
        mViewPortWidth = width;
        mViewPortHeight = height;

        GLES20.glClearColor(mClearColor.r,
                            mClearColor.g,
                            mClearColor.b,
                            mClearColor.a);
        GLES20.glViewport(0, 0, width, height);
        updateViewMatrix();
        updateProjMatrix();
    }

    public void clear(){
        GLES20.glClear(mClearFlags);
    }


    /**
     * fp receives references to the internal arrays, not copies, so later rebuilds write into the
     * same arrays that fp holds.
     */
    public void update(PerFrameProperties fp) {
        if(mUpdateViewMatrix){
            updateViewMatrix();
            mUpdateViewMatrix = false;
        }

        if(mUpdateProjMatrix){
            updateProjMatrix();
            mUpdateProjMatrix = false;
        }
        fp.projMatrix = mProjectionMatrix;
        fp.viewMatrix = mViewMatrix;
        fp.screenHeight = mViewPortHeight;
        fp.screenWidth = mViewPortWidth;
    }



    /**
     * Projects the view frustum onto the XY plane at distance
     * distFromCamera from camera/eye.
     * Get left coordinate projected on the XY plane at distance from camera/eye.
     * Only valid in perspective and as long as camera looks into negative z axis.
     * @param distFromCamera
     * @return left coordinate of view frustum projected onto XY coord system.
     */
    public float getLeftAt(float distFromCamera){
        // The edge values stay 0 until the projection has been built, either by setup or by
        // update.
        return mLeftAtCamera*distFromCamera;
    }

    /**
     * Projects the view frustum onto the XY plane at distance
     * distFromCamera from camera/eye.
     * Get right coordinate projected on the XY plane at distance from camera/eye.
     * Only valid in perspective and as long as camera looks into negative z axis.
     * @param distFromCamera
     * @return right coordinate of view frustum projected onto XY coord system.
     */
    public float getRightAt(float distFromCamera){
        return mRightAtCamera*distFromCamera;
    }


    /**
     * Projects the view frustum onto the XY plane at distance
     * distFromCamera from camera/eye.
     * Get top coordinate projected on the XY plane at distance from camera/eye.
     * Only valid in perspective and as long as camera looks into negative z axis.
     * @param distFromCamera
     * @return top coordinate of view frustum projected onto XY coord system.
     */
    public float getTopAt(float distFromCamera){
        return mTopAtCamera*distFromCamera;
    }


    /**
     * Projects the view frustum onto the XY plane at distance
     * distFromCamera from camera/eye.
     * Get bottom coordinate projected on the XY plane at distance from camera/eye.
     * Only valid in perspective and as long as camera looks into negative z axis.
     * @param distFromCamera
     * @return bottom coordinate of view frustum projected onto XY coord system.
     */
    public float getBottomAt(float distFromCamera){
        return mBottomAtCamera*distFromCamera;
    }


    /**
     * Projects a pixel on the screen onto a plane parallel
     * to the XY plane at distance distFromCamera.
     * Only valid in perspective as long as camera looks into negative z axis.
     * @param touchPixelX
     * @param distFromCamera
     * @return an x-coordinate of touchPixelX projected on the XY plane at distFromCamera.
     */
    public float getXAt(float touchPixelX, float distFromCamera){
        if(mViewPortWidth == 0) {
            return 0;
        }

        // Pixel 0 maps to the left edge and pixel width maps to the right edge. Both are scaled by
        // the distance.
        return (touchPixelX/mViewPortWidth*(mRightAtCamera-mLeftAtCamera)+mLeftAtCamera)*distFromCamera;
    }


    /**
     * Projects a pixel on the screen onto a plane parallel
     * to the XY plane at distance distFromCamera.
     * Only valid in perspective as long as camera looks into negative z axis.
     * @param touchPixelY
     * @param distFromCamera
     * @return an y-coordinate of touchPixelY projected on the XY plane at distFromCamera.
     */
    public float getYAt(float touchPixelY, float distFromCamera){
        if(mViewPortHeight == 0) {
            return 0;
        }

        // Pixel 0 maps to the top edge and pixel height maps to the bottom edge.
        return (touchPixelY/mViewPortHeight*(mBottomAtCamera-mTopAtCamera)+mTopAtCamera)*distFromCamera;
    }


    /**
     * Get the width of the view frustum as it is projected onto the XY plane
     * at distance from the camera.
     * Only valid in perspective as long as camera looks into negative z axis.
     * @param distFromCamera
     * @return width of view frustum projected onto XY coord system.
     */
    public float getWidthAt(float distFromCamera){
        return Math.abs((mRightAtCamera-mLeftAtCamera)*distFromCamera);
    }

    /**
     * Get the height of the view frustum as it is projected onto the XY plane
     * at distance from the camera.
     * Only valid in perspective as long as camera looks into negative z axis.
     * @param distFromCamera
     * @return Height of view frustum projected onto XY coord system.
     */
    public float getHeightAt(float distFromCamera){
        return Math.abs((mBottomAtCamera-mTopAtCamera)*distFromCamera);
    }

    public float getFov(){
        return mFieldOfView;
    }

    /**
     * Only the projection depends on the field of view, so the view matrix is not invalidated.
     */
    public void setFov(float fov){
        mFieldOfView = fov;
        mUpdateProjMatrix = true;
    }
}
