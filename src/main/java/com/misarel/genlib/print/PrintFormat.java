package com.misarel.genlib.print;

/**
  * Format numbers and strings for formatted output.
  *
  */

public class PrintFormat {
    protected String preText;
    protected boolean leftJustify;
    protected boolean spaceFill;
    protected boolean zeroFill;
    protected boolean plusFill;
    protected int maxSize;
    protected int decimalSize;
    protected String postText;

    /**
      * Constructor.
      * Takes a pattern string that works like printf.
      */

    public PrintFormat(String pat) {
	// The format is the text between two unescaped '%' signs. Text before and after it is kept as
	// preText and postText, and a backslash before a '%' stays in that text.
	int pos,strt,stop;
	preText = "";
	leftJustify = false;
	spaceFill = false;
	zeroFill = false;
	plusFill = false;
	maxSize = -1;
	decimalSize = -1;
	postText = "";

	pos = 0;
	strt = -1;
	stop = -1;

	if (pat == null) {
	    throw new NullPointerException("Null PrintFormat pattern string");
	}

	while (pos < pat.length()) {
	    int idx = pat.indexOf("%",pos);
	    if (idx == -1) {
		break;
	    }
	    if (idx != 0 && pat.charAt(idx-1) == '\\') {
		pos = idx + 1;
		continue;
	    }
	    if (strt != -1) {
		stop = idx;
		break;
	    }
	    strt = idx;
	    pos = idx + 1;
	}

	if (strt == -1) {
	    throw new IllegalArgumentException("No '%' found in pattern string.");
	} else if (stop == -1) {
	    throw new IllegalArgumentException("No matching '%' found in pattern string.");
	} else if (strt == stop-1) {
	    throw new IllegalArgumentException("Nothing between %% pattern.");
	}

	if (strt != 0) {
	    preText = pat.substring(0, strt);
	}
	if (stop < pat.length()-1) {
	    postText = pat.substring(stop+1);
	}

	pat = pat.substring(strt+1,stop);	// trim text before and after format pattern

	// Flags are recognised only in the order '-', ' ', '+', '0'.
	if (pat.startsWith("-")) {
	    leftJustify = true;
	    pat = pat.substring(1);
	}
	if (pat.startsWith(" ")) {
	    spaceFill = true;
	    pat = pat.substring(1);
	}
	if (pat.startsWith("+")) {
	    plusFill = true;
	    // '+' overrides the space flag.
	    spaceFill = false;
	    pat = pat.substring(1);
	}
	if (pat.startsWith("0")) {
	    // '0' is consumed but ignored when left justifying.
	    if (!leftJustify) zeroFill = true;
	    pat = pat.substring(1);
	}

	int idx;
	// "8.2" gives width 8 with 2 decimals, ".2" gives decimals only, and "8." gives width only.
	// Any other character makes parseInt throw NumberFormatException.
	if ((idx = pat.indexOf(".")) != -1) {
	    if (idx != 0) {
		maxSize = Integer.parseInt(pat.substring(0, idx));
	    }
	    if (idx != pat.length()-1) {
		decimalSize = Integer.parseInt(pat.substring(idx+1));
	    }
	}
	    else maxSize = Integer.parseInt(pat);

	if (maxSize <= 0 && decimalSize < 0) {
	    throw new IllegalArgumentException("No legal sizes in pattern.");
	}
    }

    /**
      * Format a byte type.
      */

    public String format(byte x) {
	return format((long)x);
    }

    /**
      * Format a short type.
      */

    public String format(short x)  {
	return format((long)x);
    }

    /**
      * Format a integer type.
      */

    public String format(int x)  {
	return format((long)x);
    }

    /**
      * Format a float type.
      */

    public String format(float x)  {
	return format((double)x);
    }

    /**
      * Format a long type.
      */

    public String format(long x)  {
	String t = ""+x;
	int len = t.length();
	// Width falls back to decimalSize when no width is given. len counts the sign: '-' is already
	// part of t, and '+' or ' ' is added to len below.
	int mlen = (maxSize != -1) ? maxSize : decimalSize;
	String sgn = "";

	if (x >= 0) {
	    if (plusFill) {
		sgn = "+";
		len++;
	    }
	    else if (spaceFill) {
		sgn = " ";
		len++;
	    }
	} else {
	    sgn = "-";
	    t = t.substring(1);		// remove sign
	}

	if (len < mlen) {
	    if (leftJustify) {
		for(int i=0;i<mlen-len;i++) {
		    t += " ";
		}
	    } else if (zeroFill) {
		for(int i=0;i<mlen-len;i++) {
		    t = "0" + t;
		}
	    } else {
		// Space padding goes before the sign. With "%05%", -42 gives "-0042".
		t = sgn + t;
		for(int i=0;i<mlen-len;i++) {
		    t = " " + t;
		}
	    }
	}

	if (leftJustify || zeroFill || len >= mlen)
	  t = sgn + t;		// only add sign here if no pad characters between
					// sign and number

	return preText + t + postText;
    }

    /**
      * Format a double type.
      */

    public String format(double x)  {
	String sgn = "";
	// Rounds half up at decimalSize places, when they are given. With 2 places, 3.14159
	// becomes 3.14.
	if (decimalSize >= 0) {
	    double M = Math.pow(10.0,decimalSize);
	    x = Math.floor(x*M+0.5)/M;
	}
	String t = ""+x;

	// Infinity and NaN are returned without preText or postText.
	if (Double.isInfinite(x) || Double.isNaN(x)) return t;

	// Double.toString switches to exponent form for magnitudes of 1e7 and above or below 1e-3.
	// Those values are returned unpadded and without surrounding text.
	if (t.indexOf("E") != -1) return t;	// punt on double in exponential format

	int flen,ilen;
	int idx = t.indexOf(".");
	if (idx == -1) {
	    ilen = t.length();
	    t += ".";		// add decimal point if none exists
	    flen = 0;
	} else {
	    ilen = idx;
	    flen = t.length() - ilen-1;
	}

	if (x >= 0) {
	    if (plusFill) {
		sgn = "+";
		ilen++;
	    }
	    else if (spaceFill) {
		sgn = " ";
		ilen++;
	    }
	} else {
	    sgn = "-";
	    t = t.substring(1);		// remove sign
	}

	if (decimalSize == 0) {
	    if (idx != -1) {
		t = t.substring(0,t.indexOf("."));
	    }
	    flen = 0;
	} else if (decimalSize > 0) {
	    int len = decimalSize - flen;
	    if (len > 0) {
		for(int i=0;i<len;i++) {
		    t += "0";
		}
	    } else if (len < 0) {
		// Cuts digits beyond decimalSize.
		t = t.substring(0,t.length()+len);	// remove trailing decimals
	    }
	    // flen includes the decimal point. With "%8.2%", 3.14159 gives ilen 1 and flen 3, so four
	    // spaces are padded: "    3.14".
	    flen += len + 1;	// account for period
	} else {
	    flen++;		// account for period
	}

	int len = ilen + flen;
	if (maxSize > len) {
	    if (leftJustify) {
		for(int i=0;i<maxSize-len;i++) {
		    t += " ";
		}
	    } else if (zeroFill) {
		for(int i=0;i<maxSize-len;i++) {
		    t = "0" + t;
		}
	    } else {
		t = sgn + t;
		for(int i=0;i<maxSize-len;i++) {
		    t = " " + t;
		}
	    }
	}

	if (leftJustify || zeroFill || maxSize <= len)
	  t = sgn + t;		// only add sign here if no pad characters between
					// sign and number

	return preText + t + postText;
    }

    /**
      * Format a Java Object type.
      */

    public String format(Object x)  {
	// A null object throws NullPointerException. The result is always cut to the width, so with
	// "%5%", "abcdefg" becomes "abcde".
	String t = x.toString();
	int len = t.length();
	int mlen = (maxSize != -1) ? maxSize : decimalSize;
	StringBuffer s = new StringBuffer(mlen+1);

	if (len < mlen) {
	    if (leftJustify) {
		s.append(t);
		for(int i=0;i<mlen-len;i++) {
		    s.append(" ");
		}
	    } else {
		for(int i=0;i<mlen-len;i++) {
		    s.append(" ");
		}
		s.append(t);
	    }
	    return preText + s.substring(0,mlen) + postText;
	}

	return preText + t.substring(0,mlen) + postText;
    }
}
