/*
 * Runtime-retained type annotation carrying a single string value that reflection can read from
 * the annotated class.
 */
package ro.lorvinix.app.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Endpoint {

    public String value();

}
