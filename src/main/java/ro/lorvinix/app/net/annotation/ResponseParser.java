/*
 * Runtime-retained type annotation whose single value is a class extending ApiResult, readable
 * through reflection on the annotated type.
 */
package ro.lorvinix.app.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import ro.lorvinix.app.net.ApiResult;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ResponseParser {

    public Class<? extends ApiResult> value();

}
