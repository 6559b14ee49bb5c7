/*
 * Cubic easing, where end is the total change added to start and max is the duration; easeInOut
 * splits at max/2, so time=max/2 gives start+end/2.
 */
package com.iss.yimi.module.life.widget.imgzoom;

public class Cubic implements Easing {

	@Override
	public double easeOut(double time, double start, double end, double max) {
		return end * ((time = time / max - 1) * time * time + 1) + start;
	}

	@Override
	public double easeIn(double time, double start, double end, double max) {
		return end * (time /= max) * time * time + start;
	}

	@Override
	public double easeInOut(double time, double start, double end, double max) {
		if ((time /= max / 2) < 1)
			return end / 2 * time * time * time + start;
		return end / 2 * ((time -= 2) * time * time + 2) + start;
	}

}
