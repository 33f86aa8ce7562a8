package com.misarel.genlib.math;

/**

 Simple FIR filter class, with filtfilt and filt functions.
 
 */

public class Filter {

  protected final float[] fCoef;
  protected final int     nFilt;

  /**
   * Circular buffer of the last nFilt inputs. Each filter call overwrites it, so one instance
   * can't run two filters at once.
   */
  protected float[]       fX;

  // passband is normalized frequency from 0 to 1 (1 == Nyquist)
  public Filter (int m, double passband) {
    // m is the order and the filter has m+1 taps. Order 4 gives 5 taps, an odd count, so b gets a
    // center tap b[2] = passband.
    m++;
    int temp = (m % 2);
    double w[] = new double[m];
    
    // This is the windowed part of the code (Hamming window).
    for( int i = 0; i < m; i++ )
      w[i] = 0.54 - 0.46 * Math.cos(2*Math.PI*i / (m-1));
    
    double eta = (passband/2.0);
    int n = (int)Math.floor(((double)(m+1)) / 2.0);
    
    int strt = 0 + temp;
    
    double t[] = new double[n-temp];
    
    double b[] = new double[m];
    
    double a = 0.0;
    
    for( int i = 0; i < t.length; i++ )
      t[i] = i + temp + 0.5*(1.0 - temp);
    
    if( temp > 0 )
      b[n-temp] = 2.0 * eta;
    // Sinc terms, mirrored around the center index (n-temp).
    for( int i = strt; i < n; i++ ) {
      a = Math.PI * t[i-strt];
      b[i + n-temp] = Math.sin(2*eta*a)/(a);
      b[n-temp - (i-strt) - 1] = b[i + n-temp];
    }
    
    for( int i = 0; i < b.length; i++ )
      b[i] *= w[i];
    
    // Dividing by the absolute sum makes the taps sum to magnitude 1, giving unit gain at zero
    // frequency.
    a = 0.0;
    for( int i = 0; i < b.length; i++ )
      a += b[i];
    
    a = Math.abs(a);

    nFilt = m;

    fCoef = new float[m];
    for( int i = 0; i < m; i++ )
      fCoef[i] = ((float)(b[i]/a));
    
    fX = new float[nFilt];
  }

  public void filter (float[] x) {
    filter(x, 0, x.length, null);
  }

  public void filter (float[] x, float[] z) {
    filter(x, 0, x.length, z);
  }

  public void filter (float[] x, int num, int dim) {
    filter(x, num, num+dim, null);
  }

  public void filter (float[] x, int strt, int end, float z[]) {
    
    // z holds the nFilt-1 previous inputs, most recent last.
    if( z != null ) {
      if( z.length != nFilt-1 )
        throw new IllegalArgumentException("ZIN must be of length: "+(nFilt-1));
      for( int i = 0; i < nFilt-1; i++ ) {
        fX[i+1] = z[i];
      }
    }
    else
      for( int i = 0; i < nFilt-1; i++ )
        fX[i+1] = 0;
    
    int fPos = 0;
    float y = 0;

    for (int num = strt; num < end; num++) {
      fX[fPos] = x[num];
      y = 0;
      // apply coefficients over the circular buffer
      for (int i = 0; i < nFilt; i++) {
        y += fCoef[i] * fX[fPos];
        // Walks back nFilt slots and returns to fPos. The increment below then points at the
        // oldest sample, which the next input replaces.
        if (--fPos < 0) {
          fPos = nFilt - 1;
        }
      }
      fPos++;
      if (fPos == nFilt) {
        fPos = 0;
      }
      x[num] = y;
    }
  }

  // performs two-pass, zero-phase filter
  public void filtfilt (float[] x) {
    filtfilt(x, 0, x.length);
  }

  public void filtfilt (float[] x, int num, int dim) {
    int nfact = 3*(nFilt-1);
    // Inputs of dim <= 3*(nFilt-1) are left unchanged; with 5 taps that is 12 samples or fewer.
    if (dim <= nfact) {
      return;
    }
    int l = dim+nfact*2;
    int l2 = l/2;
    float[] ytmp = new float[l];

    // create symmetrical area to eliminate edge artifacts
    for (int i = 0; i < nfact; i++) {
      // Odd reflection about each end point keeps the padded signal continuous in value and slope.
      ytmp[i] = 2*x[num]-x[num+nfact-i];
      ytmp[nfact+dim+i] = 2*x[num+dim-1]-x[num+dim-i-2];
    }
    // copy the input into the middle
    for (int i = 0; i < dim; i++)
      ytmp[nfact+i] = x[num+i];

    // set seed
    float z0[] = new float[nFilt-1];
    for (int i = 0; i < nFilt-1; i++) {
      // Seeding with the first padded value starts the filter as if that value had always been
      // present.
      z0[i] = ytmp[nfact];
    }

    // first direction
    filter(ytmp, z0);

    // reverse series
    for (int i = 0; i < l2; i++) {
      float tmp = ytmp[i];
      ytmp[i] = ytmp[l-i-1];
      ytmp[l-i-1] = tmp;
    }
    // set seed
    for (int i = 0; i < nFilt-1; i++)
      z0[i] = ytmp[nfact];
    // filter in opposite series
    filter(ytmp, z0);
    // reverse back

    for (int i = 0; i < l2; i++) {
      float tmp = ytmp[i];
      ytmp[i] = ytmp[l-i-1];
      ytmp[l-i-1] = tmp;
    }
    // Only the middle dim samples are written back; the padding is dropped.
    for (int i = 0; i < dim; i++) {
      x[num+i] = ytmp[nfact+i];
    }
  }
}
