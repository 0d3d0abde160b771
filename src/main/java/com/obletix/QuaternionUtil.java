package com.obletix;

/**
 * Tracks a drag rotation as a quaternion and provides its rotation matrix.
 */
class QuaternionUtil {
    /**
     * Rotation scaler
     */
    private static float SCALE = 2 * (float)Math.PI;

    /**
     * Quaternion at the end of the last rotation
     */
    private float[] mCurQ;

    /**
     * Quaternion of the rotation in progress
     */
    private float[] mTransQ;

    /**
     * Rotate matrix
     */
    private float[] mRotate;

    /**
     * Last x position
     */
    private float mPrevX;

    /**
     * Last y position
     */
    private float mPrevY;

    /**
     * X scaler
     */
    private float sx = 1f;

    /**
     * Y scaler
     */
    private float sy = 1f;

    /**
     * Constructor
     */
    public QuaternionUtil() {
        // The identity quaternion as (w, x, y, z), so the initial matrix is identity.
        mCurQ = new float[] { 1f, 0f, 0f, 0f };
        mTransQ = new float[4];
        mRotate = new float[16];
        rotate(mRotate, mCurQ);
    }

    /**
     * Start rotating
     *
     * @param x current x position
     * @param y current y position
     */
    public void startRotate(float x, float y) {
        mPrevX = x;
        mPrevY = y;
        System.arraycopy(mCurQ, 0, mTransQ, 0, mCurQ.length);
    }

    /**
     * Stop rotating
     */
    public void endRotate() {
        // Commits the drag. mTransQ starts each drag as a copy of mCurQ, so a drag without a
        // non-zero step keeps the current rotation.
        System.arraycopy(mTransQ, 0, mCurQ, 0, mCurQ.length);
    }

    /**
     * Set size
     */
    public void setSize(int width, int height) {
        // Turns pixel deltas into fractions of the view. width or height of 0 gives infinite
        // scalers.
        sx = 1f / width;
        sy = 1f / height;
    }

    /**
     * Return rotated matrix
     */
    public final float[] getRotatedMatrix() {
        return mRotate;
    }

    /**
     * Motion event, calculate rotate matrix
     */
    public void motion(float x, float y) {
        // Deltas are always taken from the drag start, not the last event, so each motion rebuilds
        // the rotation from mCurQ.
        x = (x - mPrevX) * sx;
        y = (y - mPrevY) * sy;

        float scale = (float)Math.sqrt(x * x + y * y);
        if (scale != 0f)
        {
            // Half-angle of a unit quaternion: a drag across the full width gives arc = pi, which
            // is a full turn.
            float arc = SCALE * 0.5f * scale;
            // Divides by the length to normalise the axis (y, x, 0), so a horizontal drag turns
            // about the second axis.
            float sina = (float)Math.sin(arc) / scale;

            // Get rotated quaternion
            float[] qua = { (float)Math.cos(arc), y * sina, x * sina, 0f };

            // Multiply quaternion
            multiply(mTransQ, qua, mCurQ);

            // Get quaternion rotated matrix
            rotate(mRotate, mTransQ);
        }

    }

    /**
     * Quaternion multiply, calculate result quaternion
     *
     * @param v       result quaternion
     * @param result  quaternion need to multiply
     * @param current quaternion need to multiply
     */
    private void multiply(float[] v, float[] result, float[] current) {
        // Hamilton product v = result * current, with w first. v must not alias either input,
        // because later terms read entries that would already be overwritten.
        v[0] = result[0] * current[0] - result[1] * current[1] - result[2] * current[2] - result[3] * current[3];
        v[1] = result[0] * current[1] + result[1] * current[0] + result[2] * current[3] - result[3] * current[2];
        v[2] = result[0] * current[2] - result[1] * current[3] + result[2] * current[0] + result[3] * current[1];
        v[3] = result[0] * current[3] + result[1] * current[2] - result[2] * current[1] + result[3] * current[0];
    }

    /**
     * Get quaternion rotated matrix
     *
     * @param m matrix result
     * @param v quaternion
     */
    private void rotate(float[] m, float[] v) {
        float vtwo2 = 2.0f * v[1] * v[1];
        float ztwo2 = 2.0f * v[2] * v[2];
        float wtwo2 = 2.0f * v[3] * v[3];
        float vz2 = 2.0f * v[1] * v[2];
        float zw2 = 2.0f * v[2] * v[3];
        float wv2 = 2.0f * v[3] * v[1];
        float va2 = 2.0f * v[1] * v[0];
        float za2 = 2.0f * v[2] * v[0];
        float wa2 = 2.0f * v[3] * v[0];

        // Column-major 4x4 rotation in OpenGL layout, valid only for a unit quaternion.
        m[0] = 1f - ztwo2 - wtwo2;
        m[1] = vz2 + wa2;
        m[2] = wv2 - za2;
        m[3] = 0f;
        m[4] = vz2 - wa2;
        m[5] = 1f - wtwo2 - vtwo2;
        m[6] = zw2 + va2;
        m[7] = 0f;
        m[8] = wv2 + za2;
        m[9] = zw2 - va2;
        m[10] = 1f - vtwo2 - ztwo2;
        m[11] = 0f;
        m[12] = 0f;
        m[13] = 0f;
        m[14] = 0f;
        m[15] = 1f;
    }
}
