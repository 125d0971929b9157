package app.detect;

import app.util.MathUtils;

import app.barcode.NotFoundException;
import app.barcode.PatternPoint;

import app.barcode.common.BitMatrix;

/**
 * Finds four corner points of a dark region by growing a box outward from a centre until all four
 * borders are white.
 */
public final class RectangleDetector {

	  public final BitMatrix image;
	  public final int width;
	  public final int height;
	  public final int left;
	  public final int right;
	  public final int top;
	  public final int bottom;

	  /**
	   * @param image barcode image to find a rectangle in
	   * @throws NotFoundException if image is too small to accommodate {@code initSize}
	   */
	  public RectangleDetector(BitMatrix image) throws NotFoundException {
	    // Defaults to a 10-pixel starting box centred at (width / 2, height / 2), passed in as x
	    // and y respectively.
	    this(image, 10, image.getWidth() / 2, image.getHeight() / 2);
	  }

	  /**
	   * @param image barcode image to find a rectangle in
	   * @param initSize initial size of search area around center
	   * @param x x position of search center
	   * @param y y position of search center
	   * @throws NotFoundException if image is too small to accommodate {@code initSize}
	   */
	  public RectangleDetector(BitMatrix image, int initSize, int x, int y) throws NotFoundException {
	    this.image = image;
	    this.width = image.getWidth();
	    this.height = image.getHeight();
	    // With initSize 10, halfsize is 5, so x = 50 gives left 45 and right 55. An odd initSize
	    // loses one pixel to integer division.
	    int halfsize = initSize / 2;
	    this.left = x - halfsize;
	    this.right = x + halfsize;
	    this.top = y - halfsize;
	    this.bottom = y + halfsize;
	    // The starting box must lie inside these bounds, otherwise construction fails before any
	    // search.
	    if (this.top < 0 || this.left < 0  || this.bottom >= height || this.right >= width) {
	      throw NotFoundException.INSTANCE;
	    }
	  } 
	  
	  /**
	   * Determines whether a segment contains a black point
	   *
	   * @param a          min value of the scanned coordinate
	   * @param b          max value of the scanned coordinate
	   * @param fixed      value of fixed coordinate
	   * @param horizontal set to true if scan must be horizontal, false if vertical
	   * @return true if a black point has been found, else false.
	   */
	  public boolean hasBlackInRange(final int a, final int b, final int fixed,
	                                 final boolean horizontal) {
	    final BitMatrix image = this.image;
	    if (horizontal) {
	      // Both ends a and b are inclusive, so a == b tests a single pixel.
	      for (int x = a; x <= b; x++) {
	        if (image.get(x, fixed)) {
	          return true;
	        }
	      }
	    } else {
	      for (int y = a; y <= b; y++) {
	        if (image.get(fixed, y)) {
	          return true;
	        }
	      }
	    }
	    return false;
	  }

	  /**
	   * Attempts to locate a rectangle in the image.  It grows a box from the search center until
	   * every border is white, then walks inward diagonally from each corner to find black points.
	   *
	   * @return {@link PatternPoint}[] of the corners of the rectangle
	   * @throws NotFoundException if no rectangle can be found
	   */
	  public PatternPoint[] findCornerPoints() throws NotFoundException {
	    int left = this.left;
	    int right = this.right;
	    int top = this.top;
	    int bottom = this.bottom;

	    int width = this.width;
	    int height = this.height;

	    boolean sizeExceeded = false;
	    boolean aBlackPointFoundOnBorder = true;
	    boolean atLeastOneBlackPointFoundOnRight = false;
	    boolean atLeastOneBlackPointFoundOnBottom = false;
	    boolean atLeastOneBlackPointFoundOnLeft = false;
	    boolean atLeastOneBlackPointFoundOnTop = false;

	    // keep growing the box while any border still touches a black point
	    while (aBlackPointFoundOnBorder) {
	      // Reset each pass; any border that moves past a black line sets it again and forces
	      // another round over all four sides.
	      aBlackPointFoundOnBorder = false;

	      //searching from the center to the right border
	      boolean rightBorderHasBlack = true;
	      // Until the first black column is met, white columns are skipped outward. After that,
	      // the border stops at the first fully white column.
	      while ((rightBorderHasBlack || !atLeastOneBlackPointFoundOnRight) && right < width) {
	        rightBorderHasBlack = hasBlackInRange(top, bottom, right, false);
	        if (rightBorderHasBlack) {
	          right++;
	          atLeastOneBlackPointFoundOnRight = true;
	          aBlackPointFoundOnBorder = true;
	        } else if (!atLeastOneBlackPointFoundOnRight) {
	          right++;
	        }
	      }

	      // Reaching the image edge on any side aborts the search; the same rule applies to the
	      // three sides below.
	      if (right >= width) {
	        sizeExceeded = true;
	        break;
	      }

	      //searching from the center to the bottom border
	      boolean bottomBorderHasBlack = true;
	      while ((bottomBorderHasBlack || !atLeastOneBlackPointFoundOnBottom) && bottom < height) {
	        bottomBorderHasBlack = hasBlackInRange(left, right, bottom, true);
	        if (bottomBorderHasBlack) {
	          bottom++;
	          atLeastOneBlackPointFoundOnBottom = true;
	          aBlackPointFoundOnBorder = true;
	        } else if (!atLeastOneBlackPointFoundOnBottom) {
	          bottom++;
	        }
	      }

	      if (bottom >= height) {
	        sizeExceeded = true;
	        break;
	      }

	      //searching from the center to the left border
	      boolean leftBorderHasBlack = true;
	      while ((leftBorderHasBlack || !atLeastOneBlackPointFoundOnLeft) && left >= 0) {
	        leftBorderHasBlack = hasBlackInRange(top, bottom, left, false);
	        if (leftBorderHasBlack) {
	          left--;
	          atLeastOneBlackPointFoundOnLeft = true;
	          aBlackPointFoundOnBorder = true;
	        } else if (!atLeastOneBlackPointFoundOnLeft) {
	          left--;
	        }
	      }

	      if (left < 0) {
	        sizeExceeded = true;
	        break;
	      }

	      //searching from the center to the top border
	      boolean topBorderHasBlack = true;
	      while ((topBorderHasBlack || !atLeastOneBlackPointFoundOnTop) && top >= 0) {
	        topBorderHasBlack = hasBlackInRange(left, right, top, true);
	        if (topBorderHasBlack) {
	          top--;
	          atLeastOneBlackPointFoundOnTop = true;
	          aBlackPointFoundOnBorder = true;
	        } else if (!atLeastOneBlackPointFoundOnTop) {
	          top--;
	        }
	      }

	      if (top < 0) {
	        sizeExceeded = true;
	        break;
	      }
	    }

	    if (sizeExceeded) {
	      throw NotFoundException.INSTANCE;
	    }

	    // Bounds how far each diagonal probe below may move in from its corner.
	    int maxSize = right - left;

	    PatternPoint z = null;
	    // near the bottom-left corner
	    for (int i = 1; i < maxSize; i++) {
	      z = findBlackPointOnLine(left, bottom - i, left + i, bottom);
	      if (z != null) {
	        break;
	      }
	    }

	    if (z == null) {
	      throw NotFoundException.INSTANCE;
	    }

	    PatternPoint t = null;
	    // near the top-left corner
	    for (int i = 1; i < maxSize; i++) {
	      t = findBlackPointOnLine(left, top + i, left + i, top);
	      if (t != null) {
	        break;
	      }
	    }

	    if (t == null) {
	      throw NotFoundException.INSTANCE;
	    }

	    PatternPoint x = null;
	    // near the top-right corner
	    for (int i = 1; i < maxSize; i++) {
	      x = findBlackPointOnLine(right, top + i, right - i, top);
	      if (x != null) {
	        break;
	      }
	    }
	    
	    if (x == null) {
	      throw NotFoundException.INSTANCE;
	    }

	    PatternPoint y = null;
	    // near the bottom-right corner
	    for (int i = 1; i < maxSize; i++) {
	      y = findBlackPointOnLine(right, bottom - i, right - i, bottom);
	      if (y != null) {
	        break;
	      }
	    }

	    if (y == null) {
	      throw NotFoundException.INSTANCE;
	    }

	    // Half of width, compared against the x of the bottom-right hit.
	    float centerX = width / 2.0f;
	    
	    float zx = z.x;
	    float zy = z.y;
	    float tx = t.x;
	    float ty = t.y;
	    float xx = x.x;
	    float xy = x.y;
	    float yx = y.x;
	    float yy = y.y;

	    // Every returned point is shifted by one pixel in x and y. The direction of each shift
	    // depends on the branch taken.
	    float adjustValue = 1f;
	    
	    // The order is always top-left, bottom-left, top-right, bottom-right; only the one-pixel
	    // offsets differ between the branches.
	    if ( yx < centerX) {
	    	return new PatternPoint[] {
	    		      new PatternPoint(tx - adjustValue, ty + adjustValue),
	    		      new PatternPoint(zx + adjustValue, zy + adjustValue),
	    		      new PatternPoint(xx - adjustValue, xy - adjustValue),
	    		      new PatternPoint(yx + adjustValue, yy - adjustValue),
	    		    };
		} else {
			return new PatternPoint[] {
		    	      new PatternPoint(tx + adjustValue, ty + adjustValue),
		    	      new PatternPoint(zx + adjustValue, zy - adjustValue),
		    	      new PatternPoint(xx - adjustValue, xy + adjustValue),
		    	      new PatternPoint(yx - adjustValue, yy - adjustValue),
	    	    };
		}
	    
	  }

	  /**
	   * Attempts to locate a black point on a line from point a to point b.
	   *
	   * @param aX x coordinate of point a
	   * @param aY y coordinate of point a
	   * @param bX x coordinate of point b
	   * @param bY y coordinate of point b
	   * @return {@link PatternPoint} on image if found, {@code null} if not
	   */
	  public PatternPoint findBlackPointOnLine(float aX, float aY, float bX, float bY) {
	    // A zero length makes the loop below run no times, so the method returns null.
	    int length = MathUtils.round(MathUtils.distance(aX, aY, bX, bY));
	    float xStep = (bX - aX) / length;
	    float yStep = (bY - aY) / length;

	    // Sampling stops before i == length, so point b itself is never tested.
	    for (int i = 0; i < length; i++) {
	    	int x = MathUtils.round(aX + i * xStep);
	    	int y = MathUtils.round(aY + i * yStep);
	    	if (this.image.get(x, y)) {
	    		return new PatternPoint(x, y);
	    	}
	    }
	    
	    return null;
	  }

}
