/*
 * Builds a flat triangle grid and matching texture coordinates for a band whose height is set by
 * the vertical and horizontal angles. The constructor creates the UvUtil first, because
 * createUvVertices asks it for one set of UV corners per grid square. It then fills the polygon
 * array and then the UV array, copying each into a direct, native-order FloatBuffer rewound to
 * position 0.
 */
package com.obletix;

import android.graphics.PointF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * ハーフ球用半天球プリミティブ(クラス)
 */
class HalfEqrectPrimitive extends BasePrimitive {
	protected FloatBuffer mPolygonVertices;
	protected FloatBuffer mUVVertices;

	protected int mSquareNumX;
	protected int mSquareNumY;
	protected float[] mPolygonVerticesAry = null;
	protected float[] mUvVerticesAry = null;

	protected UvUtil mUvUtil = null;

	/**
	 * squareX and squareY set the grid size, and each column spans 360/squareX degrees when passed
	 * to UvUtil.
	 */
	HalfEqrectPrimitive(PointF center, int squareX, int squareY, float vert, float horiz) {
		float[] polygonVtx;
		float[] uvVertices;

		mSquareNumX = squareX;
		mSquareNumY = squareY;
		mUvUtil = new UvUtil(getCenter(center), 360.f / mSquareNumX, 1.f, vert, horiz);

		polygonVtx = createPolygonVertices(vert, horiz);
		mPolygonVerticesAry = polygonVtx;
		mPolygonVertices = ByteBuffer.allocateDirect(polygonVtx.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mPolygonVertices.put(polygonVtx);
		mPolygonVertices.position(0);

		uvVertices = createUvVertices();
		mUvVerticesAry = uvVertices;
		mUVVertices = ByteBuffer.allocateDirect(uvVertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mUVVertices.put(uvVertices);
		mUVVertices.position(0);
	}

	final FloatBuffer getPolygonVertices() { return mPolygonVertices; }

	final FloatBuffer getUVVertices() { return mUVVertices; }

	protected int getPrimitiveNum() { return mPolygonVerticesAry.length / 3; }

	/**
	 * Spans X from -1 to 1. After the shift, rows run from y = 1 - polygonHeight up to 1 -
	 * horiz/90. Example: vert 90 and horiz 0 give polygonHeight 2 and a grid over -1..1; vert 0
	 * and horiz 0 give height 1 over 0..1.
	 */
	protected float[] createPolygonVertices(float vert, float horiz) {
		float[] polygonVertexBufAry = new float[mSquareNumX * mSquareNumY * 2 * 3 * 3];
		float squareWidth = (float)2.0 / mSquareNumX;
		float polygonHeight = getPolygonHeight(vert);
		// The factor shrinks the band as horiz grows and reaches zero height at horiz = vert + 90;
		// vert = -90 makes the divisor zero.
		float squareHeight = polygonHeight / mSquareNumY * (1.0f - horiz / (vert + 90.0f));

		float[] xCoordinateBuf = {
			0, 0,
			0, 0
		};

		float[] yCoordinateBuf = {
			0, 0,
			0, 0
		};

		int[] uvIndexBuf1 = { 0, 1, 2 }; // 三角形の片割れを頂点uv座標用インデックス
		int[] uvIndexBuf2 = { 2, 1, 3 }; // 三角形のもう片割れを頂点uv座標用インデックス
		int index = 0;

		float y = -1;
		for (int y_index = 0; y_index < mSquareNumY; y_index++) {
			float x = -1;
			for (int x_index = 0; x_index < mSquareNumX; x_index++) {
				xCoordinateBuf[0] = x;
				x = x + squareWidth;
				xCoordinateBuf[1] = x;
				xCoordinateBuf[2] = xCoordinateBuf[0];
				xCoordinateBuf[3] = xCoordinateBuf[1];

				yCoordinateBuf[0] = y;
				yCoordinateBuf[1] = y;
				yCoordinateBuf[2] = y + squareHeight;
				yCoordinateBuf[3] = yCoordinateBuf[2];

				// 三角形の片割れを追加
				for (int i = 0; i < 3; i++) {
					polygonVertexBufAry[index++] = getBiasedX(xCoordinateBuf[uvIndexBuf1[i]]);
                    polygonVertexBufAry[index++] = yCoordinateBuf[uvIndexBuf1[i]] + (2.0f - polygonHeight);
					polygonVertexBufAry[index++] = 0.f;
				}

				// 三角形のもう片割れを追加
				for (int i = 0; i < 3; i++) {
					polygonVertexBufAry[index++] = getBiasedX(xCoordinateBuf[uvIndexBuf2[i]]);
					polygonVertexBufAry[index++] = yCoordinateBuf[uvIndexBuf2[i]] + (2.0f - polygonHeight);
					polygonVertexBufAry[index++] = 0.f;
				}
			}
			y += squareHeight;
		}
		return polygonVertexBufAry;
	}

	/**
	 * orderTable picks trapezoid corners 3, 2, 0 and then 0, 2, 1 for the two triangles of each
	 * square, storing two floats per corner.
	 */
	protected float[] createUvVertices() {
		int squarex_count = mSquareNumX;
		int squarey_count = mSquareNumY;
		int orderTable[] = { 3, 2, 0, 0, 2, 1 };
		float longitude_divide = 360.f / (float)squarex_count;
		float[] uvVertexBufFloatAry = new float[squarex_count * squarey_count * 2 * 2 * 3];
		int index = 0;

		for (int y_index = 0; y_index < squarey_count; y_index++) {
			// angle_x restarts each row at (squareX - 1) columns' worth and grows by one column
			// per square. For squareX = 4 it takes 270, 360, 450 and 540.
			double angle_x = (mSquareNumX - 1) * longitude_divide;
			for (int x_index = 0; x_index < squarex_count; x_index++) {
				PointF[] trapezoid = mUvUtil.createTrapezoid(y_index, squarey_count, angle_x, 1.f);

				for (int i = 0; i < 6; i++)	{
					uvVertexBufFloatAry[index++] = trapezoid[orderTable[i]].x;
					uvVertexBufFloatAry[index++] = trapezoid[orderTable[i]].y;
				}
				angle_x = angle_x + longitude_divide;
			}
		}
		return uvVertexBufFloatAry;
	}

	protected float getBiasedX(float xCoordinateF) {
		return xCoordinateF;
	}

	/**
	 * Maps vert from -90..90 degrees to 0..2; for example, vert 0 gives 1.
	 */
	final float getPolygonHeight(float vert) {
		return ((vert + 90.f) / 180.f) * 2.f;
	}
}
