/*
 * Builds the mesh, texture coordinates and mask outline used to draw an image through a domed
 * projection. The constructor runs three steps in a fixed order. First it lays a flat grid of
 * triangles over X and Y in -1..1. Next it computes UVs from that grid's stored vertex array and
 * mVertViewAngle. Last it builds the mask, which also sets mMaskPrimitiveNum. Each UV comes from
 * calcPos, which reads a grid point as longitude and latitude, measures its angle from a fixed
 * axis, reshapes that through correctDistortion and places it on a disc around UV (0.5, 0.5).
 */
package com.obletix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * ハーフ球用半天球プリミティブ(クラス)
 */
class HalfEqrect2Primitive extends BasePrimitive {
	/**
	 * Grid triangle positions, three floats (x, y, z = 0) per vertex and six vertices per grid
	 * square.
	 */
	protected FloatBuffer mPolygonVertices;
	/**
	 * Two floats per vertex, in the same vertex order as mPolygonVertices.
	 */
	protected FloatBuffer mUVVertices;
	/**
	 * Mask triangles, three floats per vertex, filled by createMask.
	 */
	protected FloatBuffer mMaskVertices;

	/**
	 * Default grid of 128 columns by 32 rows: 4096 squares, 8192 triangles and 24576 vertices.
	 */
	protected int mSquareNumX = 128;
	protected int mSquareNumY = 32;
	protected float[] mPolygonVerticesAry = null;
	/**
	 * Vertical view angle in degrees. calcPos divides by it in radians to normalize the pole
	 * angle, and correctDistortion chooses its curve by it.
	 */
	protected float mVertViewAngle;
	protected float[] mUvVerticesAry = null;
	protected float[] mMaskVerticesAry = null;
	/**
	 * Set by createMask; it stays 0 until the constructor reaches that step.
	 */
	protected int mMaskPrimitiveNum = 0;

	/**
	 * Order matters here: createUvVertices reads mPolygonVerticesAry and mVertViewAngle, so both
	 * must already be set when it runs.
	 */
	HalfEqrect2Primitive(float vert, float horiz) {
		mVertViewAngle = vert;

		float[] polygonVtx = createPolygonVtx(vert, horiz);
		mPolygonVerticesAry = polygonVtx;
		// allocateDirect counts bytes, hence four per float; position(0) after put rewinds the
		// buffer so a reader starts at the first vertex.
		mPolygonVertices = ByteBuffer.allocateDirect(polygonVtx.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mPolygonVertices.put(polygonVtx);
		mPolygonVertices.position(0);

		float[] uvVertices = createUvVertices();
		mUvVerticesAry = uvVertices;
		mUVVertices = ByteBuffer.allocateDirect(uvVertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mUVVertices.put(uvVertices);
		mUVVertices.position(0);

		float[] maskVtx = createMask();
		mMaskVerticesAry = maskVtx;
		mMaskVertices = ByteBuffer.allocateDirect(maskVtx.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mMaskVertices.put(maskVtx);
		mMaskVertices.position(0);
	}

	final FloatBuffer getPolygonVertices() { return mPolygonVertices; }

	final FloatBuffer getUVVertices() { return mUVVertices; }

	final FloatBuffer getMaskVertices() { return mMaskVertices; }

	final int getMaskPrimitiveNum() { return mMaskPrimitiveNum; }

	/**
	 * Returns the vertex count (three floats each), not the triangle count: 24576 at the default
	 * grid.
	 */
	protected int getPrimitiveNum() { return mPolygonVerticesAry.length / 3; }

	/**
	 * Squares are laid out row by row from (-1, -1). Each square is split into triangles (0,1,2)
	 * and (2,1,3) over corners 0 bottom-left, 1 bottom-right, 2 top-left and 3 top-right. At the
	 * default grid a square is 2/128 = 0.015625 wide and 2/32 = 0.0625 tall, so 32 rows climb from
	 * -1 to 1.
	 */
	protected float[] createPolygonVtx(float vert, float horiz) {
		// Squares × 2 triangles × 3 vertices × 3 floats.
		float[] array = new float[mSquareNumX * mSquareNumY * 2 * 3 * 3];
		float square_w = getPolygonWidth() / mSquareNumX;
		float square_h = 2.f / mSquareNumY;

		float[] x_pos = {
			0.f, 0.f,
			0.f, 0.f
		};

		float[] y_pos = {
			0.f, 0.f,
			0.f, 0.f
		};

		final int primitive_number = 6;
		int[] uv_index1 = { 0, 1, 2 };
		int[] uv_index2 = { 2, 1, 3 };
		int index = 0;

		float y = -1.f;
		for (int y_index = 0; y_index < mSquareNumY; y_index++) {
			float x = -1.f;
			for (int x_index = 0; x_index < mSquareNumX; x_index++) {
				x_pos[0] = x;
				// x restarts at -1 on every row, so rounding from the running sum does not carry
				// between rows.
				x += square_w;
				x_pos[1] = x;
				x_pos[2] = x_pos[0];
				x_pos[3] = x_pos[1];

				y_pos[0] = y;
				y_pos[1] = y_pos[0];
				y_pos[2] = y + square_h;
				y_pos[3] = y_pos[2];

				for (int i = 0; i < primitive_number / 2; i++) {
					array[index++] = getBiasedX(x_pos[uv_index1[i]]);
					array[index++] = y_pos[uv_index1[i]];
					array[index++] = 0.f;
				}

				for (int i = 0; i < primitive_number / 2; i++) {
					array[index++] = getBiasedX(x_pos[uv_index2[i]]);
					array[index++] = y_pos[uv_index2[i]];
					array[index++] = 0.f;
				}
			}
			y += square_h;
		}
		return array;
	}

	/**
	 * Reads grid X as longitude in -π..π and Y as latitude in -π/2..π/2. It maps calcPos output,
	 * which lies in -1..1, to 0..1 by halving and adding 0.5. Example: the grid vertex (0, 0) has
	 * pole angle 0, so its radius is 0 and its UV is (0.5, 0.5).
	 */
	protected float[] createUvVertices() {
		// Two floats for each of the six vertices per square, one pair per vertex counted by
		// getPrimitiveNum.
		float[] array = new float[mSquareNumX * mSquareNumY * 2 * 2 * 3];
		int index = 0;

		float rad_180 = degToRad(180.f);
		float rad_90 = degToRad(90.f);
		degToRad(mVertViewAngle);

		int primitive_number = getPrimitiveNum();
		int vtx_index = 0;
		int uv_index = 0;

		for (int i = 0; i < primitive_number; i++) {
			float longitude = rad_180 * mPolygonVerticesAry[vtx_index++];	// X=経度
			float latitude  = rad_90  * mPolygonVerticesAry[vtx_index++];	// Y=緯度
			vtx_index++;	//　Zは捨てる
			HalfEqrect2Primitive.CalcPosResult calc = calcPos(longitude, latitude);
			array[uv_index++] = calc.U / 2.0f + 0.5f;	// UV座標に変換
			array[uv_index++] = calc.V / 2.0f + 0.5f;
		}
		return array;
	}

	/**
	 * For 64 latitudes from -1 to 1, binary-searches the X where calcPos reaches radius 1 and
	 * keeps each row where such an edge is found. It then builds triangles from the fixed vertex
	 * (1, 0) to pairs of consecutive edge points.
	 */
	protected float[] createMask() {
		float rad_180 = degToRad(180.f);
		float rad_90 = degToRad(90.f);

		// 円の境界点を二分探索で算出
		class XY { float x, y; };
		int div_y = 64;
		// Only the first inPointNum entries get real values; the rest keep x = y = 0.
		XY[] pointAry = new XY[div_y];

		for (int i = 0; i < pointAry.length; i++) {
			pointAry[i] = new XY();
		}

		// 63 steps of this size carry latitude from -1 to about 1.
		float DivisionYAngle = 0.031746034f;	// 緯度 -1.0〜1.0 を div_y 点で等分
		int inPointNum = 0;
		float latitude = -1.f;
		for (int y =0; y < div_y; y++) {
			float longitude = 0.f;
			float latitude_rad = rad_90 * latitude;
			boolean flag = false;

			// Binary search over 0..180 degrees in 16 probes, each of which halves the step: the
			// angle moves up while the point is inside radius 1 and down once it is not, ending
			// with a step of 180/65536 degrees. longitude keeps the last probe that was not
			// inside, as a fraction of 180. flag stays false when every probe was inside.
			float divAngle = 180.f;
			float angle = 0;
			for (int j = 0; j < 16; j++) {
				float longitude_rad = rad_180 * (angle / 180.f);
				// correctDistortion clamps Radius to at most 1, so "not inside" means the clamp or
				// exactly 1 was reached.
				if (calcPos(latitude_rad, longitude_rad).Radius < 1.f) {
					divAngle = divAngle / 2.f;
					angle += divAngle;
				} else {
					divAngle = divAngle / 2.f;
					longitude = angle / 180.f;
					angle -= divAngle;
					flag = true;
				}
			}

			if (flag) {
				pointAry[inPointNum].x = longitude;
				pointAry[inPointNum].y = latitude;
				inPointNum++;
			}
			latitude += DivisionYAngle;
		}


		// 始点・終点のXを1.0にする
		pointAry[0].x = 1.f;
		// inPointNum must be at least 1; otherwise this index is -1 and throws
		// ArrayIndexOutOfBoundsException.
		pointAry[inPointNum - 1].x = 1.f;

		// X=1.0 の点と隣り合う2点で三角形を作る
		int out = (inPointNum * 3 / 2) + 2;	// 頂点数を確定させ
		// Example: 64 edge points give out = 64*3/2 + 2 = 98 vertices and a count of 96. The loop
		// fills 32 triangles (288 floats), so the last two vertices of the 294-float array stay
		// zero.
		mMaskPrimitiveNum = out - 2;	// 描画の頂点数と関係する
		float[] retMask = new float[out * 3];

		out = 0;
		// Points pair up as (0,1), (2,3) and so on. When inPointNum is odd, the last pair reads
		// the first unfilled entry, which holds (0, 0) as allocated.
		for (int i = 0; i < inPointNum; i += 2) {
			retMask[out++] = 1.f;
			retMask[out++] = 0.f;
			retMask[out++] = 0.f;

			retMask[out++] = pointAry[i + 0].x;
			retMask[out++] = pointAry[i + 0].y;
			retMask[out++] = 0.f;

			retMask[out++] = pointAry[i + 1].x;
			retMask[out++] = pointAry[i + 1].y;
			retMask[out++] = 0.f;
		}
		return retMask;
	}

	/**
	 * The incoming radius is the pole angle divided by the view angle in radians, so multiplying
	 * back makes point_x the pole angle in radians. A polynomial in it gives the disc radius,
	 * clamped to 0..1. Example: a pole angle of 1 rad on the general curve gives about 0.475.
	 */
	protected float correctDistortion(float radius) {
		double point_x = radius * degToRad(mVertViewAngle);
		double result;
		// This is an exact float comparison: only a view angle of exactly 17 selects the
		// fifth-degree curve.
		if (mVertViewAngle == 17.f) {
		    // 17度の場合の補正式
			result = -0.0282768400561508 * Math.pow(point_x, 5.0)
					+ 0.0739231778879912 * Math.pow(point_x, 4.0)
					- 0.00163057541794842 * Math.pow(point_x, 3.0)
					+ 0.0126343541596725 * Math.pow(point_x, 2.0)
					+ 0.379304210704049 * point_x;
		} else {
		    // 通常補正式（6次関数補正）
			result = -0.025442705099 * Math.pow(point_x, 6.0)
					+ 0.14192666141 * Math.pow(point_x, 5.0)
					- 0.319517577533 * Math.pow(point_x, 4.0)
					+ 0.306492652948 * Math.pow(point_x, 3.0)
					- 0.004885705144 * Math.pow(point_x, 2.0)
					+ 0.37676829844 * point_x;
		}
		if (result < 0.f) {
			result = 0.f;
		} else if (result > 1.f) {
			result = 1.f;
		}
		return (float)result;
	}

	protected float degToRad(float deg) { return (float) Math.toRadians(deg); }

	/**
	 * Returns x unchanged here; it is protected, so a subclass can shift X positions before they
	 * are stored.
	 */
	protected float getBiasedX(float x) { return x; }

	protected float getPolygonHeight() { return 0.63661975f; }	// 2/π
	protected float getPolygonWidth() { return 2.f; }

	/**
	 * Result of calcPos: U and V lie within -1..1 and Radius within 0..1.
	 */
	class CalcPosResult {
		CalcPosResult(float u, float v, float radius) {
			U = u;
			V = v;
			Radius = radius;
		}

		public float U;
		public float V;
		public float Radius;
	}

	/**
	 * Builds the unit vector (cos lat · -sin lon, sin lat, cos lat · cos lon), then rotates it 0
	 * about Y, 180° about Z and 90° about X, giving about rot_x = cos lat · sin lon, rot_y = cos
	 * lat · cos lon and rot_z = sin lat. The pole angle is measured from +rot_y, so longitude 0
	 * and latitude 0 give angle 0 and the disc centre. The azimuth atan2(rot_z, rot_x) sets the
	 * direction on the disc.
	 */
	protected HalfEqrect2Primitive.CalcPosResult calcPos(float longitude, float latitude) {
		float[] rotate_order	  = { 0.f, degToRad(180.f), degToRad(90.f) };	// 回転角 Y軸, Z軸, X軸の順
		float[] calc_dome_buff_x = { 0.f, 0.f, 0.f };
		float[] calc_dome_buff_y = { 0.f, 0.f, 0.f };
		float[] calc_dome_buff_z = { 0.f, 0.f, 0.f };
		calc_dome_buff_x[0] =  (float) (Math.cos(  latitude ) * -Math.sin( longitude ));
		calc_dome_buff_y[0] =  (float) Math.sin(  latitude );
		calc_dome_buff_z[0] =  (float) (Math.cos(  latitude ) *  Math.cos( longitude ));

		// Ｙ軸回転
		float cos_y = (float) Math.cos( rotate_order[0] );
		float sin_y = (float) Math.sin( rotate_order[0] );
		calc_dome_buff_x[1] =  calc_dome_buff_x[0] * cos_y - calc_dome_buff_z[0] * sin_y;
		calc_dome_buff_y[1] =  calc_dome_buff_y[0];
		calc_dome_buff_z[1] =  sin_y * calc_dome_buff_x[0] + cos_y * calc_dome_buff_z[0];

		// Ｚ軸回転
		float cos_z = (float) Math.cos( rotate_order[1] );
		float sin_z = (float) Math.sin( rotate_order[1] );
		calc_dome_buff_x[2] =  calc_dome_buff_x[1] * cos_z + calc_dome_buff_y[1] * sin_z;
		calc_dome_buff_y[2] =  cos_z * calc_dome_buff_y[1] - sin_z * calc_dome_buff_x[1];
		calc_dome_buff_z[2] =  calc_dome_buff_z[1];

		// Ｘ軸回転
		float cos_x = (float) Math.cos( rotate_order[2] );
		float sin_x = (float) Math.sin( rotate_order[2] );
		float rot_x = calc_dome_buff_x[2];
		float rot_y = calc_dome_buff_y[2] * cos_x + calc_dome_buff_z[2] * sin_x;
		float rot_z = cos_x * calc_dome_buff_z[2] - sin_x * calc_dome_buff_y[2];

		// ポールの角度θを取る(上下)
		float pole = (float)Math.atan2((float) Math.sqrt(Math.pow(rot_x, 2.0) + Math.pow(rot_z, 2.0)), rot_y);
		// 正規化
		float radius = pole / degToRad(mVertViewAngle);
		// 補正
		radius = correctDistortion(radius);

		// U,V値を算出
		float x = (float)Math.atan2(rot_z, rot_x);	// 方位角
		// At longitude 90° and latitude 0 the azimuth is 0, so V is 0 and U equals the corrected
		// radius; at radius 0 both are 0 whatever the azimuth.
		float u = (float)(radius * Math.cos(x));
		float v = (float)(radius * Math.sin(x));

		return new HalfEqrect2Primitive.CalcPosResult(u, v, radius);
	}
}
