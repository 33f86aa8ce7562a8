package com.misarel.genlib.transform;

/** Implements a camera-like transform which typically lies last in a
 * transform chain.  In a 3D geometry application, the Camera transform can
 * be thought of as the specification of the position and orientation of the
 * view.
 */
public class Camera implements XForm {

    /** Dimension indices */
    public static final int X_DIR=0, Y_DIR=1, Z_DIR=2;

    /** Camera width as extend on face of near plane (m) */
    protected float CW = 2.0f;
    /** Camera height as extend on face of near plane (m) */
    protected float CH = CW;
    /** The distance from the camera to its designated plane (m) */
    protected float NPD = 1.0f;
    /** The angle in degrees between the leftmost and rightmost edges of the
     * camera field of view and between the upper and lower edges of camera FOV.
     */
    protected float FOV = (float)(Math.atan(0.5*CW/NPD)*(180/Math.PI));

    /** Position of camera */
    protected PointXYZ obsPos = new PointXYZ(0,0,1);
    /** X, Y and Z direction vectors of camera */
    protected PointXYZ[] obsDir;

    /** Transform matrix.  The matrix applied to world coordinates is:
     *       [ H11 H12 H13 H14 ]
     *       [ H21 H22 H23 H24 ]
     *       [ H31 H32 H33 H34 ]
     *       [ H41 H42 H43 H44 ] (H41=0,H42=0,H43=0,H44=1)
     */
    protected float H11,H12,H13,H14,H21,H22,H23,H24,H31,H32,H33,H34;

    /** Position of focus (the world point which appears at center of view */
    protected PointXYZ focusPos = new PointXYZ(0,0,0);

    /** Create a new Camera looking downward from (0,0,1) */
    public Camera() {
        // The rows are right, up and forward. Here up equals right x forward, which is the same
        // cross product that setElevation and setAzimuth use to rebuild up.
        obsDir = new PointXYZ[] {
            new PointXYZ(1,0,0),
            new PointXYZ(0,1,0),
            new PointXYZ(0,0,-1)
        };
        updateMatrix();
    }

    public String getName() { return "Camera"; }

    public void update(Transform t) { }

    public PointXYZ transform(PointXYZ p) {
        // Temporaries are needed because each output reads all three original components. The
        // result is R*(p - obsPos). With the default camera, world (0,0,0) maps to (0,0,1), one
        // unit ahead.
        float x = H11*p.x + H12*p.y + H13*p.z;
        float y = H21*p.x + H22*p.y + H23*p.z;
        float z = H31*p.x + H32*p.y + H33*p.z;
        p.x = x + H14;
        p.y = y + H24;
        p.z = z + H34;
        return p;
    }

    public ArrayXYZ transform(ArrayXYZ a) {
        for (int i=a.x.length-1; i>=0; i--) {
            float x = H11*a.x[i] + H12*a.y[i] + H13*a.z[i];
            float y = H21*a.x[i] + H22*a.y[i] + H23*a.z[i];
            float z = H31*a.x[i] + H32*a.y[i] + H33*a.z[i];
            a.x[i] = x + H14;
            a.y[i] = y + H24;
            a.z[i] = z + H34;
        }
        return a;
    }

    public void untransform(PointXYZ p) {
        // The translation must be removed before the transposed rotation is applied. The transpose
        // inverts the rotation only while the three direction vectors are orthonormal.
        p.x -= H14;
        p.y -= H24;
        p.z -= H34;
        float x = H11*p.x + H21*p.y + H31*p.z;
        float y = H12*p.x + H22*p.y + H32*p.z;
        float z = H13*p.x + H23*p.y + H33*p.z;
        p.x = x;
        p.y = y;
        p.z = z;
    }

    public void untransform(ArrayXYZ a) {
        for (int i=a.x.length-1; i>=0; i--) {
            a.x[i] -= H14;
            a.y[i] -= H24;
            a.z[i] -= H34;
            float x = H11*a.x[i] + H21*a.y[i] + H31*a.z[i];
            float y = H12*a.x[i] + H22*a.y[i] + H32*a.z[i];
            float z = H13*a.x[i] + H23*a.y[i] + H33*a.z[i];
            a.x[i] = x;
            a.y[i] = y;
            a.z[i] = z;
        }
    }

    /** Return position of observer */
    public PointXYZ getPosition() { return new PointXYZ(obsPos); }

    /** Set position of observer */
    public void setPosition(PointXYZ p) {
        obsPos = new PointXYZ(p);
        // The focus moves with the observer horizontally and keeps its own z.
        focusPos.x = obsPos.x;
        focusPos.y = obsPos.y;
        updatePositionMatrix();
    }

    /** Return orientation of camera.
     * @return PointXYZ[3] containing the right-screen, up-screen,
     * and forward vector in the zeroth, first, and second elements
     */
    public PointXYZ[] getDirection() {
        PointXYZ[] d = new PointXYZ[3];
        d[0] = new PointXYZ(obsDir[0]);
        d[1] = new PointXYZ(obsDir[1]);
        d[2] = new PointXYZ(obsDir[2]);
        return d;
    }

    /**
     * pa must hold at least three vectors. They are copied but not normalized, and untransform
     * assumes they are orthonormal.
     */
    public void setDirection(PointXYZ[] pa) {
        obsDir[0] = new PointXYZ(pa[0]);
        obsDir[1] = new PointXYZ(pa[1]);
        obsDir[2] = new PointXYZ(pa[2]);
        updateMatrix();
    }

    /** Return normalized forward direction vector */
    public PointXYZ getForwardDirection() {
        return new PointXYZ(obsDir[2]);
    }

    /** The camera width at the near plane */
    public float getWidth() { return CW; }
    public void setWidth(float cw) { setSize(new PointXY(cw,CH)); }

    /** The camera height at the near plane */
    public float getHeight() { return CH; }
    public void setHeight(float ch) { setSize(new PointXYZ(CW,ch)); }

    /** Return camera size of the near plane */
    public PointXY getSize() { return new PointXY(CW,CH); }

    /** Set camera size of the near plane */
    public void setSize(PointXY p) {
        CW = p.x;
        CH = p.y;
        // With the defaults CW=2 and NPD=1 this gives atan(1) = 45 degrees.
        FOV = (float)(Math.atan(0.5*CW/NPD)*(180/Math.PI));
    }

    /** Angle in degrees subtended by width of camera at near plane */
    public float getFOV() { return FOV; }

    public void setFOV(float fov) {
        FOV = fov;
        NPD = CW /
            (float)(2 * Math.tan(FOV*0.017453292519943295));
    }

    /** The visible near plane */
    public float getNearPlane() { return NPD; }

    /** The visible near plane */
    public void setNearPlane(float d) {
        NPD = d;
        FOV = (float)(Math.atan(0.5*CW/NPD)*(180/Math.PI));
    }

    /** Set direction in which the camera faces */
    public void setForward(PointXYZ p) {
        obsDir[2] = new PointXYZ(p);
        updateMatrix();
    }

    /** Move the camera forward along its view direction. Negative value
     * moves the camera backward.
     */
    public void moveForward(float s) {
        // Only the observer moves here, so the distance to the focus changes. moveRight and moveUp
        // move both together.
        obsPos.addScaled(s,obsDir[2]);
        updatePositionMatrix();
    }

    /** Move the camera to the right.  The new position is the old position plus
     * an increment that is the scale multiplied by the vector pointing to the right
     * relative to the visual display.  A negative scale factor moves the camera to the left.
     */
    public void moveRight(float s) {
        obsPos.addScaled(s,obsDir[0]);
        focusPos.addScaled(s,obsDir[0]);
        updatePositionMatrix();
    }

    /** Move the camera up.  The new position is the old position plus
     * an increment that is the scale multiplied by the vector pointing up
     * relative to the visual display.  A negative scale factor moves the camera down.
     */
    public void moveUp(float s) {
        obsPos.addScaled(s,obsDir[1]);
        focusPos.addScaled(s,obsDir[1]);
        updatePositionMatrix();
    }

    /** Turn the view to the right by rotating the local (screen) x and z axes
     * about the local y axis.
     * @param a angle in degrees (right-hand sense).
     */
    public void turnRight(float a) {
        // 0.017453292 is pi/180, which converts degrees to radians. Each component pair goes
        // through temporaries so the old right value is still available when the new forward value
        // is computed.
        a *= 0.017453292f;
        float cos = (float)Math.cos(a);
        float sin = (float)Math.sin(a);
        float x,z;
        x = cos*obsDir[0].x - sin*obsDir[2].x;
        z = sin*obsDir[0].x + cos*obsDir[2].x;
        obsDir[0].x = x;
        obsDir[2].x = z;
        x = cos*obsDir[0].y - sin*obsDir[2].y;
        z = sin*obsDir[0].y + cos*obsDir[2].y;
        obsDir[0].y = x;
        obsDir[2].y = z;
        x = cos*obsDir[0].z - sin*obsDir[2].z;
        z = sin*obsDir[0].z + cos*obsDir[2].z;
        obsDir[0].z = x;
        obsDir[2].z = z;
        updateMatrix();
    }

    /** Turn the view up by rotating the local (screen) y and z axes
     * about the local x axis.
     * @param a angle in degrees (right-hand sense).
     */
    public void turnUp(float a) {
        a *= 0.017453292f;
        float cos = (float)Math.cos(a);
        float sin = (float)Math.sin(a);
        float y,z;
        y = cos*obsDir[1].x - sin*obsDir[2].x;
        z = sin*obsDir[1].x + cos*obsDir[2].x;
        obsDir[1].x = y;
        obsDir[2].x = z;
        y = cos*obsDir[1].y - sin*obsDir[2].y;
        z = sin*obsDir[1].y + cos*obsDir[2].y;
        obsDir[1].y = y;
        obsDir[2].y = z;
        y = cos*obsDir[1].z - sin*obsDir[2].z;
        z = sin*obsDir[1].z + cos*obsDir[2].z;
        obsDir[1].z = y;
        obsDir[2].z = z;
        updateMatrix();
    }

    /** Rotate about the viewer's axis maintaining elevation.
     * @param a angle in degrees (right-hand sense).
     */
    public void spin(float a) {
        a *= 0.017453292f;
        float cos = (float)Math.cos(a);
        float sin = (float)Math.sin(a);
        float x,y;
        x = cos*obsDir[0].x - sin*obsDir[1].x;
        y = sin*obsDir[0].x + cos*obsDir[1].x;
        obsDir[0].x = x;
        obsDir[1].x = y;
        x = cos*obsDir[0].y - sin*obsDir[1].y;
        y = sin*obsDir[0].y + cos*obsDir[1].y;
        obsDir[0].y = x;
        obsDir[1].y = y;
        x = cos*obsDir[0].z - sin*obsDir[1].z;
        y = sin*obsDir[0].z + cos*obsDir[1].z;
        obsDir[0].z = x;
        obsDir[1].z = y;
        updateMatrix();
    }

    /** Return position of the focus.  This is the point which appears at
     * the center of the view display.
     */
    public PointXYZ getFocusPosition() { return focusPos; }

    /** Set position of the focus.  This is the point which appears at
     * the center of the view display.
     */
    public void setFocusPosition(PointXYZ p) { focusPos = p; }

    /** Set observer pitch elevation angle (deg) above horizontal plane and
     * parallel to Z axis.  This is a rotation about the local right (x) axis.
     */
    public void setElevation(float ang) {
        ang *= 0.017453292f;
        // Compute position vector
        double rx = obsPos.x - focusPos.x;
        // The distance r from focus to observer is kept; only the direction changes.
        double ry = obsPos.y - focusPos.y;
        double rz = obsPos.z - focusPos.z;
        double r = Math.sqrt(rx*rx+ry*ry+rz*rz);
        // Create rotation matrix
        rx = 0;
        ry = 0;
        // The start vector points straight up, so ang=0 places the observer directly above the
        // focus at distance r.
        rz = r;
        double ux = obsDir[0].x;
        double uy = obsDir[0].y;
        double uz = obsDir[0].z;
        double ca = 1.0 - Math.cos(ang);
        double sa = Math.sin(ang);
        // This is the axis-angle rotation about the right vector; it is a pure rotation only when
        // that vector has unit length.
        double t11 = 1 - ca * (uy*uy+uz*uz);
        double t12 = -sa * uz + ca * ux*uy;
        double t13 = sa * uy + ca * ux*uz;
        double t21 = sa * uz + ca * ux*uy;
        double t22 = 1 - ca * (ux*ux+uz*uz);
        double t23 = -sa * ux + ca * uy*uz;
        double t31 = -sa * uy + ca * ux*uz;
        double t32 = sa * ux + ca * uy*uz;
        double t33 = 1 - ca * (ux*ux+uy*uy);

        // Compute new position vector
        obsPos.x = (float)(t11*rx + t12*ry + t13*rz + focusPos.x);
        obsPos.y = (float)(t21*rx + t22*ry + t23*rz + focusPos.y);
        obsPos.z = (float)(t31*rx + t32*ry + t33*rz + focusPos.z);
        // Compute forward direction vector
        rx = focusPos.x - obsPos.x;
        ry = focusPos.y - obsPos.y;
        rz = focusPos.z - obsPos.z;
        // If the observer coincides with the focus, r is 0 and the forward vector becomes NaN.
        r = Math.sqrt(rx*rx+ry*ry+rz*rz);
        obsDir[2].x = (float)(rx/r);
        obsDir[2].y = (float)(ry/r);
        obsDir[2].z = (float)(rz/r);
        // Compute up direction vector
        obsDir[1].x = obsDir[0].y*obsDir[2].z - obsDir[0].z*obsDir[2].y;
	obsDir[1].y = obsDir[0].z*obsDir[2].x - obsDir[0].x*obsDir[2].z;
	obsDir[1].z = obsDir[0].x*obsDir[2].y - obsDir[0].y*obsDir[2].x;
        // Done
        updateMatrix();
    }

    /** Set observer horizontal yaw azimuth angle (deg East from North).
     * This is a rotation about the local screen up (y) axis.
     */
    public void setAzimuth(float ang) {
        ang *= 0.017453292f;
        double ca = Math.cos(ang);
        double sa = Math.sin(ang);
        // Rotate position vector in horizontal plane
        double rx = obsPos.x - focusPos.x;
        double ry = obsPos.y - focusPos.y;
        double r = Math.sqrt(rx*rx+ry*ry);
        rx = 0;
        // The start vector points due south at the horizontal distance r. For ang=90, ca=0 and
        // sa=1, which places the observer at focus + (r,0), east of the focus. The observer's z is
        // unchanged.
        ry = -r;
        obsPos.x = (float)(ca*rx - sa*ry) + focusPos.x;
        obsPos.y = (float)(sa*rx + ca*ry) + focusPos.y;
        // Compute forward direction vector
        rx = focusPos.x - obsPos.x;
        ry = focusPos.y - obsPos.y;
        double rz = focusPos.z - obsPos.z;
        r = Math.sqrt(rx*rx+ry*ry+rz*rz);
        obsDir[2].x = (float)(rx/r);
        obsDir[2].y = (float)(ry/r);
        obsDir[2].z = (float)(rz/r);
        // Compute right direction vector
        rx = obsDir[0].x;
        // The right vector keeps its horizontal length and its z, and is turned to the new
        // azimuth.
        ry = obsDir[0].y;
        r = Math.sqrt(rx*rx + ry*ry);
        rx = (float)r;
        ry = 0;
        obsDir[0].x = (float)(ca*rx - sa*ry);
        obsDir[0].y = (float)(sa*rx + ca*ry);
        // Compute up direction vector
        obsDir[1].x = obsDir[0].y*obsDir[2].z - obsDir[0].z*obsDir[2].y;
	obsDir[1].y = obsDir[0].z*obsDir[2].x - obsDir[0].x*obsDir[2].z;
	obsDir[1].z = obsDir[0].x*obsDir[2].y - obsDir[0].y*obsDir[2].x;
        // Done
        updateMatrix();
    }

    /** Update transform 3D transform matrix */
    protected void updateMatrix() {
        // This must run after any change to obsDir; updatePositionMatrix alone is enough after a
        // position-only change because it reads H11..H33.
        H11 = obsDir[0].x;
        H12 = obsDir[0].y;
        H13 = obsDir[0].z;
        H21 = obsDir[1].x;
        H22 = obsDir[1].y;
        H23 = obsDir[1].z;
        H31 = obsDir[2].x;
        H32 = obsDir[2].y;
        H33 = obsDir[2].z;
        updatePositionMatrix();
    }

    /** Update the translation column of the transform matrix */
    protected void updatePositionMatrix() {
        // The translation is -R*obsPos, so the observer itself maps to the origin.
        H14 = -(H11*obsPos.x + H12*obsPos.y + H13*obsPos.z);
        H24 = -(H21*obsPos.x + H22*obsPos.y + H23*obsPos.z);
        H34 = -(H31*obsPos.x + H32*obsPos.y + H33*obsPos.z);
    }
}
