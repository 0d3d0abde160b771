/*
 * Declares the calls an image expander offers over OpenGL, plus the integer codes its setters
 * take. Several calls (drawFrame, changeSize, initialize, setExpMode) come in forms with and
 * without a GL10 handle. Each initialize overload returns a SurfaceTexture for the given texture
 * size, and one drawFrame overload returns a Bitmap. Size, Axis and LimitPos are small mutable
 * holders passed through these calls.
 */
package com.obletix;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;

import javax.microedition.khronos.opengles.GL10;

/**
 *	エキスパンダーインターフェース
 */

public interface IAofExpander {
	/**
	 * Shader kinds; INVALID_SHADER (-1) lies outside the valid codes.
	 */
	public static final int SHADER_2D           = 0;
	public static final int SHADER_OES          = 1;
	public static final int INVALID_SHADER		=-1;

	// 多層展開をするエフェクトタイプ
	public static final int EXPAND_MODE_RING	= 1;
	public static final int EXPAND_MODE_PANEL	= 2;
	public static final int EXPAND_MODE_PANEL_OLD= 3;
	public static final int EXPAND_MODE_PANORAMA= 4;

	// カンニングペーパー群
	public final static int GL_TEXTURE_EXTERNAL_OES  = 0x8D65;

	/**
	 * Plain width and height pair. Its constructor is package-private, so only code in com.obletix
	 * can create one.
	 */
	public class Size {
		Size(int w, int h) { width = w; height = h; }
		public int width;
		public int height;
	}

	/**
	 * Three-component vector with public fields; setLevelData takes arrays of these.
	 */
	public class Axis {
		public float x;
		public float y;
		public float z;

		public void set(float x_, float y_, float z_) { x = x_; y = y_; z = z_; }
	}

	/**
	 * Range with a clip helper. The no-argument constructor makes an unbounded range, which leaves
	 * every finite value unchanged.
	 */
	class LimitPos {
		public float min;
		public float max;
	//	constructor
		public LimitPos() {
			min = Float.NEGATIVE_INFINITY;
			max = Float.POSITIVE_INFINITY;
		}
		public LimitPos(float min_, float max_) {
			set(min_, max_);
		}
	//	member function
		public void set(float min_, float max_) { min = min_; max = max_; }

		/**
		 * max is tested first. Example: the range -1..1 gives clip(2) = 1 and clip(-3) = -1. If
		 * min exceeds max, values above max give max and all others give min. NaN fails both tests
		 * and is returned as is.
		 */
		public float clip(float val) {
			float ret = val;
			if (ret > max) {
				ret = max;
			} else if (ret < min) {
				ret = min;
			}
			return ret;
		}

		/**
		 * String.format without a Locale uses the default locale, so the decimal separator may be
		 * a comma.
		 */
		public String toString() {
			return String.format("min:%.2f max:%.2f", min, max);
		}
	}

	/**
	 * Four rotation codes, one per quarter turn, numbered 0 to 3.
	 */
	public static final int ROTATE_MODE_0	= 0;
	public static final int ROTATE_MODE_90	= 1;
	public static final int ROTATE_MODE_180	= 2;
	public static final int ROTATE_MODE_270	= 3;

	public static final int VIEWMODE_HORIZONTAL = 0;
	public static final int VIEWMODE_VERTICAL   = 1;
	public static final int VIEWMODE_HINVERSE   = 2;
	public static final int VIEWMODE_VINVERSE   = 3;

	public static final int OPENGLES20	= 0;
	public static final int OPENGLES10	= 1;
	public static final int OPENGL10	= 2;

	/**
	 * Together with RING, PANEL, PANEL_OLD and PANORAMA above and DOME and INDOME below, the
	 * expand mode codes use each value from 0 to 11 exactly once.
	 */
	public static final int EXPAND_MODE_NONE		 = 6;
	public static final int EXPAND_MODE_QUAD		 = 7;
	public static final int EXPAND_MODE_HALFEQRECT	 = 8;
	public static final int EXPAND_MODE_HALFEQRECT2	 = 9;
	public static final int EXPAND_MODE_EQRECT		 = 10;
	public static final int EXPAND_MODE_DUALGLOBAL	 = 11;

	public static final int EXPAND_MODE_DOME		 = 0;
	public static final int EXPAND_MODE_INDOME		 = 5;

	// setEqRectType引数
	public static final int SPHERE_TYPE_EQRECT		 = 0;
	public static final int SPHERE_TYPE_INDOME		 = 1;
	public static final int SPHERE_TYPE_LITTLEPLANET = 2;
	public static final int SPHERE_TYPE_FISHEYE		 = 3;

	// setLensType引数
	public static final int LENS_TYPE_DV136		= 0;
	public static final int LENS_TYPE_DV138		= 1;
	public static final int LENS_TYPE_DV139		= 2;
	public static final int LENS_TYPE_DV139_WOLC	= 3;

	// functions
	public void drawFrame();
	public void drawFrame(GL10 gl);
	public boolean drawFrame(int descriptor);

	public void bindMainTexture();
	public float[] getSTMatrix();

	public void changeSize(int w, int h);
	public void changeSize(GL10 gl, int w, int h);

	/**
	 * The shorter forms take only the texture size; the longer ones add a centre point and an
	 * angle.
	 */
	public SurfaceTexture initialize(int tex_w, int tex_h);
	public SurfaceTexture initialize(GL10 gl, int tex_w, int tex_h);
	public SurfaceTexture initialize(int tex_w, int tex_h, PointF center, float expAngle);
	public SurfaceTexture initialize(GL10 gl, int tex_w, int tex_h, PointF center, float expAngle);

	public void resetLensCalib ();
	public void setLensCalib (float a, float b, float c, float d, float g, float h);
	public void setEqRectType(int type);
	public void setViewPosition(float x, float y);
	public void setScale(float aof_scale);			               	// スケール
	public void setViewMode(int mode);
	public void setFrontModeAspect(float aspect);
    public void setExpMode(int mode);
    public void setExpMode(GL10 gl, int mode);
	public boolean setLevelData(float aof_roll, float aof_pitch, Axis ac[], Axis gy[], Axis mg[]);

	public void dumpVersion();
	public void setRotate(int rotMode);			               	// 画面回転モード
	public void setCurrentEffect(String effectName);
	/**
	 * Unlike the other drawFrame overloads, this one returns a Bitmap for the given width and
	 * height; invert is passed as an int.
	 */
	public Bitmap drawFrame(int width, int height, int invert);

	/**
	 * Both arguments are LimitPos references, so an implementation can report limits by setting
	 * their min and max fields.
	 */
	public void getLimitedPosition(LimitPos hor, LimitPos ver);
	public void setEisMargin(float marginH, float marginV);

	public void setLensType(int type);
	public void setBGColor(int r, int g, int b, int a);
}
