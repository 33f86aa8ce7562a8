/*
 * An ordered list of XForm stages. Forward transforms run from first to last and return null as
 * soon as any stage rejects. Untransforms and update run from last to first. Stages reach shared
 * data (camera, canvas size) through this object during update.
 */
package com.misarel.genlib.transform;

import java.awt.Dimension;
import java.util.ArrayList;

public class Transform extends ArrayList {
  public static final int NONE = 0;
  public static final int PARALLEL = 1;
  public static final int PERSPECTIVE = 2;

  /**
   * The projection becomes the first stage. The final update returns at once because no canvas
   * size is set yet, so callers must call setSize and then update before transforming.
   */
  public static Transform createDefaultPerspectiveTransform(Projection proj) {
    Transform t = new Transform(PERSPECTIVE);
    t.setProjection(proj);
    t.getCamera().setPosition(proj.getPreferredPosition());
    t.getCamera().setSize(new PointXY(2.0f, 1.5f));
    t.getCamera().setFOV(70.0f);
    t.add(new PerspectivePlaneClipper());
    t.add(t.getCamera());
    t.add(new NormalizedPerspectiveProjector());
    t.add(new NormalizedScreenProjector());
    t.update();
    return t;
  }

  public static Transform createDefaultParallelTransform(Projection proj) {
    Transform t = new Transform(PARALLEL);
    t.setProjection(proj);
    t.getCamera().setPosition(proj.getPreferredPosition());
    t.getCamera().setSize(proj.getPreferredSize());
    t.getCamera().setNearPlane(1.0f);
    t.add(t.getCamera());
    t.add(new PostParallelPlaneClipperAndNormalizedProjector());
    t.update();
    return t;
  }

  public static Transform createDefaultParallelGLTransform(Projection proj) {
    Transform t = new Transform(PARALLEL);
    t.setProjection(proj);
    t.getCamera().setPosition(proj.getPreferredPosition());
    t.getCamera().setSize(proj.getPreferredSize());
    t.getCamera().setNearPlane(1.0f);
    t.add(new ParallelPlaneClipper());
    t.add(t.getCamera());
    t.add(new NormalizedParallelProjector());
    t.add(new UXONormalizedScreenProjector());
    t.update();
    return t;
  }

  protected int mode;
  protected Dimension canvasSize;
  protected Projection projection;
  protected Camera camera;

  public Transform() {
    this(NONE);
  }

  public Transform(int mode) {
    // Initial capacity only; the list grows as stages are added.
    super(5);
    this.mode = mode;
    canvasSize = null;
    projection = null;
    camera = new Camera();
  }

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public int getWidth() {
    return canvasSize.width;
  }

  public int getHeight() {
    return canvasSize.height;
  }

  public Dimension getSize(){
      return canvasSize;
  }

  /**
   * Stores a copy, so later changes to the caller's Dimension have no effect; getSize, however,
   * returns the stored object itself.
   */
  public void setSize(Dimension d) {
    this.canvasSize = new Dimension(d);
  }

  public Projection getProjection() {
    return projection;
  }

  /**
   * Replacing the projection keeps its position in the list. If the old one is no longer listed,
   * only the field changes.
   */
  public void setProjection(Projection proj) {
    if (projection == null) {
      projection = proj;
      this.add(proj);
    } else {
      int idx = this.indexOf(projection);
      projection = proj;
      if (idx > -1)
        set(idx, projection);
    }
  }

  public Camera getCamera() {
    return camera;
  }

  public void setCamera(Camera c) {
    camera = c;
  }

  public void update() {
    if (canvasSize == null) {
      return;
    }
    // Does nothing at all until setSize has been called.
    for (int i = this.size() - 1; i >= 0; i--) {
      ((XForm) get(i)).update(this);
    }
  }

  public PointXY transform(PointXY p) {
    PointXYZ cp = new PointXYZ(p);
    int size = this.size();
    for (int i = 0; i < size; i++) {
      if ((cp = ((XForm) get(i)).transform(cp)) == null) {
        return null;
      }
    }
    return cp;
  }

  public ArrayXY transform(ArrayXY a) {
    ArrayXYZ ca = new ArrayXYZ(a);
    int size = this.size();
    for (int i = 0; i < size; i++) {
      if ((ca = ((XForm) get(i)).transform(ca)) == null) {
        return null;
      }
    }
    return ca;
  }

  public PointXYZ untransform(PointXY p) {
    PointXYZ rp = new PointXYZ(p);
    // A purely 2D point gets the camera near plane as its depth before being mapped back.
    if (!(p instanceof PointXYZ)) {
      rp.z = camera.getNearPlane();
    }
    for (int i = this.size() - 1; i >= 0; i--) {
      ((XForm) get(i)).untransform(rp);
    }
    return rp;
  }

  public ArrayXYZ untransform(ArrayXY a) {
    ArrayXYZ ra = new ArrayXYZ(a);
    if (!(a instanceof ArrayXYZ)) {
      // A purely 2D array gets one extra point (0, 0, near plane) appended, which is untransformed
      // with the rest and returned as the last element.
      PointXYZ cn = new PointXYZ(0.0f, 0.0f, camera.getNearPlane());
      ra.add(cn);
    }
    for (int i = this.size() - 1; i >= 0; i--) {
      ((XForm) get(i)).untransform(ra);
    }
    return ra;
  }

}
