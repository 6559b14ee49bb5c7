/*
 * Holds fixed build settings: debug switch, package name, release channel, environment, and
 * version code and name.
 */
package com.iss.yimi;

/**
 * 应用参数配置
 */
public final class AppConfig {

	public static final boolean DEBUG = false;


	public static final String PACKAGE_NAME = "com.iss.yimi";

	public static final String CHANNEL = "release";

	public static final String ENV = "dev";

	public static final int VERSION_CODE = 57;

	public static final String VERSION_NAME = "6.2.4";

}
