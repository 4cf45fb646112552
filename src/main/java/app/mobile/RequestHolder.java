/*
 * Mutable holder of an integer code and an EditTextHolder, with no behavior.
 */
package app.mobile;

import views.EditTextHolder;

public final class RequestHolder  { public int code; public EditTextHolder request;}
