/*
 * Names the JSON key for a model field. Runtime retention lets the reflective mapper read it.
 */
package com.ixtalix.healthycloud.commontools.utils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段对应的 json 键名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonKey {
	String key();
}
