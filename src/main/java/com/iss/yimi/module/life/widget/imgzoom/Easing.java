/*
 * Contract for curves that map an elapsed time, out of a duration max, onto a value.
 */
package com.iss.yimi.module.life.widget.imgzoom;

public interface Easing {

	public double easeIn(double time, double start, double end, double max);

	public double easeOut(double time, double start, double end, double max);

	public double easeInOut(double time, double start, double end, double max);

}
