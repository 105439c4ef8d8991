package net.eldazo.lib.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * View注入: id 为布局中的View id, click 为 true 时该View的点击交给宿主的 onClick
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IOC {
	int id();

	boolean click() default false;
}
