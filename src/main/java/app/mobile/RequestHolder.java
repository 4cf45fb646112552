package app.mobile;

import model.FieldHolder;

/**
 * Holds a numeric code with its request. The fields default to 0 and null.
 */
public final class RequestHolder  { public int code; public FieldHolder request;}
