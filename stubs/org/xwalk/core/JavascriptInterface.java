/*
 * Stand-in for the Crosswalk renderer's JavascriptInterface annotation (org.xwalk.core): marks
 * the methods of an object registered with XWalkView.addJavascriptInterface that page script
 * may call.
 */
package org.xwalk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface JavascriptInterface {
}
