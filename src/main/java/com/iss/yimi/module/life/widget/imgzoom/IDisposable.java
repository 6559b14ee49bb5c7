/*
 * Single-method contract for objects that can be disposed.
 */
package com.iss.yimi.module.life.widget.imgzoom;

public interface IDisposable {
	
	public void dispose();
	
}
