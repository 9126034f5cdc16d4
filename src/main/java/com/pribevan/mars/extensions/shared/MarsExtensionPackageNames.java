/*
 * Source-retention annotation type whose single constant holds the package name string used for
 * the Admob extension.
 */
package com.pribevan.mars.extensions.shared;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MarsExtensionPackageNames {
	String Admob = "com.pribevan.mars.thirdparty.extensions.admoblib";
}
