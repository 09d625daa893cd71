/*
 * Converts text or dimensions to PORTRAIT or LANDSCAPE; text is matched ignoring case, and null or
 * unrecognized text falls back to PORTRAIT.
 */
package com.cyrirex.boilerplate.utils;

public enum AMOrientation {
  PORTRAIT, LANDSCAPE;

  public static AMOrientation from(String value) {
    if (value == null) {
      return PORTRAIT;
    }
    switch (value.toUpperCase()) {
      case "PORTRAIT":
        return PORTRAIT;
      case "LANDSCAPE":
        return LANDSCAPE;
      default:
        return AMOrientation.PORTRAIT;
    }
  }

  public static AMOrientation from(IntSize size) {
    // Only a strictly taller size is portrait, so a 100x100 square is LANDSCAPE.
    if (size.getHeight() > size.getWidth()) return PORTRAIT;
    return LANDSCAPE;
  }

  @Override public String toString() {
    return name().toUpperCase();
  }
}
