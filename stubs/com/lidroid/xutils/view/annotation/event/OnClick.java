// Stand-in for xUtils 2's com.lidroid.xutils.view.annotation.event.OnClick (served by no registry).
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method taking a View that ViewUtils.inject makes the click handler of the views with
 * the ids in {@code value}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
	int[] value();
}
