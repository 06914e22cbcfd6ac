/*
 * Marker annotation with no members, applied to types and retained at runtime so its presence can
 * be checked reflectively.
 */
package ro.lorvinix.app.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Transactional {
}
