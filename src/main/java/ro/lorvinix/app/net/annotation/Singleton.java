/*
 * Marker annotation with no members, placed on types and kept at runtime so reflection can detect
 * it.
 */
package ro.lorvinix.app.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Singleton {
}
