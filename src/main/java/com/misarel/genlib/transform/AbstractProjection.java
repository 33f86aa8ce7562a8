package com.misarel.genlib.transform;

/** Base class for Projections
*/
public abstract class AbstractProjection implements Projection {

	/** World origin */
	protected PointXY worldOrigin;

	/** Map scaling and its inverse */
	protected float SXY, ISXY;

	/** Z scaling and its inverse */
	protected float SZ, ISZ;

	/** Preferred (centered) position in screen coordinates */
	protected PointXYZ prefPosition = new PointXYZ(0f,0f,550f);
	/** Preferred size */
	protected PointXY  prefSize     = new PointXY(2750f,2750f);

	/** Abstract projection */
	public AbstractProjection() {
		this(new PointXY(-95f, 35f));
	}

	/** Abstract projection */
	public AbstractProjection(PointXY orgPnt) {
		// setOrigin runs calcDefaultMapScaling, which calls the subclass transform before the
		// subclass constructor body runs. Any state transform reads must be set inside setOrigin.
		this.setOrigin(orgPnt);

		// Default 1 to 1 scaling
		ISZ = SZ = 1f;
	}

	/** Get origin */
	public PointXY getOrigin() {
		// Returns the stored point, not a copy. Changing it moves the origin without recomputing
		// the scaling.
		return worldOrigin;
	}

	/** Set origin */
	public void setOrigin(PointXY origin) {
		// Copies the point so later changes to the caller's point do not move the origin.
		worldOrigin = new PointXY(origin);
		calcDefaultMapScaling();
	}

	/** Get map scaling */
	public float getMapScaling() {
		return SXY;
	}

	/** Set map scaling (affects both X and Y equally) */
	public void setMapScaling(float scale) {
		SXY = scale;
		// A scale of 0 makes ISXY infinite.
		ISXY = 1f / scale;
	}

	/** Get Z scaling */
	public float getZScaling() {
		return SZ;
	}

	/** Set Z scaling */
	public void setZScaling(float scaleZ) {
		SZ = scaleZ;
		ISZ = 1f / SZ;
	}

	/** Get preferred position */
	public PointXYZ getPreferredPosition() {
		return new PointXYZ(prefPosition);
	}

	/** Set preferred position */
	public void setPreferredPosition(PointXYZ pos) {
		// Stores the caller's object without copying, unlike getPreferredPosition, which returns a
		// copy.
		prefPosition = pos;
	}

	/** Get preferred size */
	public PointXY getPreferredSize() {
		return new PointXY(prefSize);
	}

	/** Set preferred size */
	public void setPreferredSize(PointXY size) {
		prefSize = size;
	}


	/** Calc default map scaling */
	protected void calcDefaultMapScaling() {
		PointXYZ pt = new PointXYZ(worldOrigin);
		pt.y += 1.0f;  // 1 degree north/south
		// Reset to 1 first so transform gives unscaled units rather than units under the previous
		// scaling.
		ISXY = SXY = 1f;
		transform(pt);
		// For example, if one degree of latitude projects to 0.5 units, SXY = 120, so one degree
		// becomes 60 nm.
		SXY = Math.abs(60f / pt.y);  // 60 nm/deg in y direction
		ISXY = 1f / SXY;
	}
}
